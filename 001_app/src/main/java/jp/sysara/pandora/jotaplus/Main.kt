package jp.sysara.pandora.jotaplus

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import jp.sysara.pandora.jota.plus.R

class Main : JotaActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        setSupportActionBar(findViewById<Toolbar>(R.id.actionbar))
    }
}
