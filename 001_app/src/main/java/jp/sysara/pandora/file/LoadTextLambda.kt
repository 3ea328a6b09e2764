package jp.sysara.pandora.file

import android.net.Uri
import java.io.FileInputStream
import jp.sysara.pandora.text.TextBuffer

/**
 * LoadTextLambda - テキストのロードを行う suspend ラムダ
 *
 * 機能:
 * - テキストファイルの読み込み（エンコーディング自動判定対応）
 * - URI（content://）のサポート
 *
 * @param path ファイルパスまたはURI
 * @param charset 文字エンコーディング（空の場合は自動判定）
 * @param loader テキストローダー
 */
class LoadTextLambda(
    private val path: String,
    private val charset: String,
    private val loader: TextLoader
)
{
    /**
     * ラムダ実行のエントリポイント
     *
     * 1. URIコンテンツの場合はContentResolverから読み込み
     * 2. 通常ファイルの場合は一時ファイルにコピーして読み込み
     * 3. エンコーディングが指定されている場合はその設定で読み込み
     * 4. エンコーディングが未設定の場合は自動判定
     */
    suspend operator fun invoke() : TextBuffer?
    {
        val retBuf: TextBuffer?

        if( path.startsWith("content") ){
            try {
                // URIコンテンツからの読み込み
                loader.lastModified = 0L
                // lastModified is reset to 0 because a content URI gives no file size here. The
                // stream goes straight to readStream, which closes it.
                retBuf = loader.readStream( loader.resolver.openInputStream(Uri.parse(path)) , charset )
            }catch (e: Exception) {
                return null
            }
        }else if( TrialUtils.shouldShowTrial(path) ) {
            try {
                // 通常ファイルの場合：一時ファイルにコピーしてから読み込み
                val tmpfile = loader.fileHelper.copyToTempFile(path)!!
                // The temporary copy is deleted once readStream returns or throws. An exception
                // makes the whole load return null.
                retBuf = try { loader.readStream( FileInputStream(tmpfile) , charset ) } finally { tmpfile.delete() }

                // This is set only after a successful read; getFileSize(path) gives the adapter's
                // last-modified time.
                loader.lastModified = loader.fileHelper.getFileSize(path)
            } catch (e: Exception) {
                return null
            }
        }else{
            // A path that fails the trial check loads nothing, the same as a read error.
            return null
        }

        return retBuf
    }
}
