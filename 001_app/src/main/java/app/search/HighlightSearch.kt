package app.search

import android.text.Editable
import android.widget.Toast
import app.editor.PatternConsumer
import app.editor.PatternSearchLambda
import com.google.android.material.datepicker.e_2
import com.google.android.play.core.assetpacks.b1_2
import com.google.android.play.core.assetpacks.h0_2
import com.google.android.play.core.assetpacks.p0_2
import com.google.android.play.core.assetpacks.q_2
import inject.InstanceProvider
import inject.Providers
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.text.CoroutineUtils
import report.ExceptionCause
import report.ExceptionInfo
import report.StackFrame
import scope.FragmentScopes

/**
 * 正規表現などを用いて特定の文字列を検索するクラス
 */
class HighlightSearch() : InstanceProvider {
    // 各フィールドは使われ方によって異なる型の値を保持する
    @JvmField var activity: Any? = null
    @JvmField var text: Any? = null
    @JvmField var postProc: Any? = null
    @JvmField var results: Any? = null
    @JvmField var pattern: Any? = null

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
        results = arrayListOf<Any>()
        // An empty search leaves pattern null and launches nothing, so results stays an empty
        // list.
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
                        if (metas.indexOf(c) >= 0) {
                            append('\\')
                        }
                        append(c)
                    }
                }.toString()
            }
            //パターンをコンパイルする。
            try{
                // MULTILINE makes ^ and $ match at every line break. UNICODE_CASE extends case
                // folding beyond ASCII.
                pattern = if(ignoreCase){
                    Pattern.compile(pat, Pattern.MULTILINE or Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)
                }else{
                    Pattern.compile(pat, Pattern.MULTILINE)
                }

                // This is reached only when compile succeeds, so the launched search starts with
                // pattern already set.
                CoroutineUtils.launch(FragmentScopes.lifecycleScope(activity), null, PatternSearchLambda(this, null), 3)

            }catch (e : PatternSyntaxException){
                Toast.makeText(activity, R.string.toast_syntax_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    fun buildException(): ExceptionInfo {
        // This collects the name of every missing required field, then throws once listing them
        // all. For example, if text and postProc are null the message ends " type frames".
        var s: String = if (text as String? == null) " type" else ""
        if (postProc as List<*>? == null) {
            s += " frames"
        }
        if (pattern as Int? == null) {
            s = e_2.m(s, " overflowCount")
        }
        if (s.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$s")
        }
        return ExceptionInfo(
            text as String?,
            activity as String?,
            postProc as List<*>?,
            results as ExceptionCause?,
            pattern as Int?
        )
    }

    fun buildFrame(): StackFrame {
        // A frame requires activity, text, results and pattern. postProc is passed through even
        // when null.
        var s: String = if (activity as Long? == null) " pc" else ""
        if (text as String? == null) {
            s += " symbol"
        }
        if (results as Long? == null) {
            s = e_2.m(s, " offset")
        }
        if (pattern as Int? == null) {
            s = e_2.m(s, " importance")
        }
        if (s.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$s")
        }
        return StackFrame(
            activity as Long?,
            text as String?,
            postProc as String?,
            results as Long?,
            pattern as Int?
        )
    }

    override fun get(): Any? {
        // The first, third and fifth providers are resolved immediately, while the second and
        // fourth are wrapped lazily.
        val first = (activity as InstanceProvider).get()
        val secondLazy = Providers.lazy(text as InstanceProvider)
        val third = (postProc as InstanceProvider).get()
        val fourthLazy = Providers.lazy(results as InstanceProvider)
        val fifth = (pattern as InstanceProvider).get()
        return b1_2(first as q_2, secondLazy, third as p0_2, fourthLazy, fifth as h0_2)
    }
}
