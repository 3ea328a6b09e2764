/*
 * Prepares a text search for the editor: the search string becomes a compiled Pattern, escaped to
 * match literally unless regex mode is on, and a PatternSearchLambda built from this object is
 * launched in the activity's lifecycle scope. The public fields hold what that lambda is given
 * through this object: the text to scan, an empty results list, the pattern and the postProc
 * consumer. An empty search compiles and launches nothing, and an invalid regex shows a toast
 * instead of searching.
 */
package app.search

import android.text.Editable
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.editor.IntPair
import app.editor.PatternConsumer
import app.editor.PatternSearchLambda
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Main
import kotlinx.coroutines.launch

/**
 * 正規表現などを用いて特定の文字列を検索するクラス
 */
class HighlightSearch() {
    @JvmField var activity: Main? = null
    @JvmField var text: Editable? = null
    @JvmField var postProc: PatternConsumer? = null
    @JvmField var results: ArrayList<IntPair>? = null
    @JvmField var pattern: Pattern? = null

    /**
     * このクラスを初期化する。
     * @param activity Viewコンポーネント等を利用するために必要。
     * @param search 指定された検索文字列
     * @param text テキストバッファ
     * @param regex 指定された文字列を正規表現とみなすかどうか
     * @param ignoreCase 大文字/小文字を区別しないかどうか
     */
    constructor(
        activity: Main,
        search: String, //指定された検索文字列
        text: Editable, //テキストバッファ
        regex: Boolean, //指定された検索文字列を正規表現とみなすかどうか
        ignoreCase: Boolean, //大文字/小文字を区別しないかどうか
        postProc: PatternConsumer
    ) : this() {
        this.activity = activity
        this.text = text
        this.postProc = postProc
        results = arrayListOf()
        // An empty search leaves pattern null, while results is already an empty list.
        if (search.isNotEmpty()) {
            val pat : String = if (regex) {
                // パターンをそのまま使用する。
                search
            } else {
                // パターンをエスケープする。
                val metas = ".^\$[]*+?|{}()\\"
                val len = search.length
                StringBuilder().apply {
                    for (i in 0 until len) {
                        val c = search[i]
                        // For example, a.b becomes a\.b, so the dot matches only itself, and a
                        // backslash is doubled.
                        if (metas.indexOf(c) >= 0) {
                            append('\\')
                        }
                        append(c)
                    }
                }.toString()
            }
            //パターンをコンパイルする。
            try{
                pattern = if(ignoreCase){
                    // UNICODE_CASE extends case folding to non-ASCII letters, and MULTILINE lets ^
                    // and $ match at every line.
                    Pattern.compile(pat, Pattern.MULTILINE or Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)
                }else{
                    Pattern.compile(pat, Pattern.MULTILINE)
                }

                // Launched only after pattern is set, because the lambda is handed this object
                // with its fields already filled.
                activity.lifecycleScope.launch(block = PatternSearchLambda(this))

            }catch (e : PatternSyntaxException){
                Toast.makeText(activity, R.string.toast_syntax_error, Toast.LENGTH_LONG).show()
            }
        }
    }
}
