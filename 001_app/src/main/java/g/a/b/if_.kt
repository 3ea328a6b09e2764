package g.a.b

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers

/** The main-thread scheduler under its R8 name (the backup screens' Rx chains). */
object if_ {
    fun ˊ(): Scheduler = AndroidSchedulers.mainThread()
}
