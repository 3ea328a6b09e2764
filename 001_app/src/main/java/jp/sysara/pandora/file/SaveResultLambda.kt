/*
 * Writes the editor text to a content URI or a file path on the IO dispatcher, then reports the
 * outcome to onResult once withIo returns. Both kinds of target also get the same text written to
 * a rescue copy through RescueFiles. A failed file-path save can post a notification that opens
 * RescueCenterActivity. saver.lastModified is reset to 0 first and is set only by a successful
 * file-path save, so onResult gets 0 for content URIs. A failed save whose path
 * TrialUtils.shouldShowTrial rejects shows the trial error dialog instead of calling onResult. For
 * a file path, that same rejection also skips the write.
 */
package jp.sysara.pandora.file

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.rescue.RescueFiles
import app.rescue.SparseCache
import dispatch.withIo
import java.io.FileOutputStream
import java.io.OutputStream
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.rescuecenter.RescueCenterActivity
import kotlinx.coroutines.CoroutineScope

/**
 * SaveResultLambda - ファイル保存を行い、結果をコールバックで通知する suspend ラムダ
 *
 * 機能:
 * - content:// と通常ファイルへの保存
 * - 成功時: 保存メッセージ + タイムスタンプ更新 + コールバック実行
 * - 失敗時: 失敗メッセージ + コールバック実行（通常ファイルの場合は救済通知）
 */
class SaveResultLambda(
    private val saver: TextSaver,
    private val path: String,
    private val charset: String,
    private val lineSeparator: String,
    private val text: String,
    private val isCopy: Boolean,
    private val onResult: (Long, Boolean, String) -> Unit
) {
    /**
     * ラムダ実行のエントリポイント
     *
     * 1. テキストを保存し、結果（Boolean）を得る
     * 2. true: 保存メッセージ作成 + タイムスタンプ保存 + コールバック実行(true)
     * 3. false: 失敗メッセージ作成 + コールバック実行(false)
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // The Boolean returned by this block becomes successFlag. Each return@withIo false leaves
        // the block early, and saver.errorMessage keeps whatever value it holds at that point.
        val successFlag = withIo { // ファイルへの書き込み処理
            var succeeded = false
            saver.lastModified = 0L
            if (path.startsWith("content")) {
                var out: OutputStream? = null
                try {
                    // If opening for writing throws, the target is never touched: a formatted
                    // message naming the path goes into errorMessage and the block returns false.
                    // If the call returns null instead, the write below is skipped and succeeded
                    // stays false.
                    out = saver.activity.contentResolver.openOutputStream(Uri.parse(path))
                } catch (e: Exception) {
                    saver.errorMessage = saver.activity.getString(R.string.error_cp_not_support_writeback, path)
                    saver.reportError(e)
                    return@withIo false // サポート外エラーのため即座に false を返す
                }
                try {
                    // When the provider hands back a FileOutputStream, its channel is cut to
                    // length 0, so shorter new text leaves no tail of old bytes. Any failure here
                    // is ignored and the write still goes ahead.
                    if (out is FileOutputStream) out.channel.truncate(0)
                } catch (ignore: Exception) {
                }
                if (out != null) {
                    try {
                        val filename = saver.fileHelper.getDisplayName(path)
                        // The pattern spans the whole string, so a display name containing any
                        // listed character is replaced entirely rather than just that character.
                        // For example, "a:b.txt" becomes "" while "notes.txt" is kept.
                        val fat32_name = filename.replace(Regex("^.*[\\\\|/|:|\\*|?|\"|<|>|\\|].*$"), "")
                        // The rescue copy is written before the target and its Boolean result is
                        // ignored. An exception while writing it jumps to the catch before the
                        // target is written. writeText closes each stream it is given.
                        val copy_out: OutputStream = RescueFiles.openRescueCopy(saver.activity, fat32_name)
                        saver.writeText(copy_out, charset, lineSeparator, text)
                        // Success on this path depends only on what writeText returns for the
                        // target stream.
                        succeeded = saver.writeText(out, charset, lineSeparator, text)
                    } catch (e: Exception) {
                        saver.reportError(e)
                        succeeded = false
                    }
                }
            } else if (!TrialUtils.shouldShowTrial(path)) {
                // Trial期限切れ - 即座に false を返す
                return@withIo false
            } else {
                try {
                    // Plain paths also get the rescue copy first, so it is already written if the
                    // temp-file write below throws.
                    val out: OutputStream = RescueFiles.openRescueCopy(saver.activity, path)
                    saver.writeText(out, charset, lineSeparator, text)
                    // writeToTempFile is given a lambda that writes into its stream. Only a return
                    // value of 0 counts as success, and only then is lastModified taken from
                    // fileHelper.getFileSize(path).
                    val result = saver.fileHelper.writeToTempFile(path) { outStream ->
                        saver.writeText(outStream, charset, lineSeparator, text) }
                    if (result == 0){
                        saver.lastModified = saver.fileHelper.getFileSize(path)
                        succeeded = true
                    }
                } catch (e: Exception) {
                    saver.reportError(e)
                }

                // The notification is posted only for a failed file-path save and only while
                // SparseCache.enabled is true. Content-URI failures never reach here.
                if(!succeeded ){
                    if( SparseCache.enabled){
                        val notificationManager = NotificationManagerCompat.from(saver.activity)
                        val intent = Intent(saver.activity, RescueCenterActivity::class.java)
                        intent.putExtra("mode", "PARAM_SAVED_FILE")
                        // The intent carries mode "PARAM_SAVED_FILE", request code 0 and
                        // FLAG_IMMUTABLE.
                        val mPendingIntent = PendingIntent.getActivity(
                            saver.activity,
                            0,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE
                        )
                        val channelID = "save-fail-channel"
                        // The channel may not exist yet (Main creates it only when the notification permission is granted, API 33+).
                        notificationManager.createNotificationChannel(androidx.core.app.NotificationChannelCompat.Builder(channelID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(saver.activity.getString(R.string.app_name)).build())
                        val builder = NotificationCompat.Builder(saver.activity, channelID)
                        builder.setSmallIcon(R.mipmap.ic_notification)
                        builder.setContentTitle(saver.activity.getString(R.string.notify_title))
                        builder.setContentText(saver.activity.getString(R.string.notify_message))
                        builder.setWhen(System.currentTimeMillis())
                        builder.setAutoCancel(true)
                        builder.setContentIntent(mPendingIntent)
                        val notification: Notification = builder.build()
                        // Every failure notifies with the same id, R.string.app_name, so a later
                        // failure replaces the earlier notification instead of adding another one.
                        notificationManager.notify(R.string.app_name, notification)
                    }
                }
            }
            succeeded // 計算結果を返す
        }

        // 結果処理とコールバック実行
        if (successFlag) {
            // 成功時の処理
            val filename = saver.fileHelper.getDisplayName(path)
            val msg: String = saver.activity.getString(R.string.toast_saved_message, filename)

            // The callback runs before the trial timestamps are updated. lastModified is 0 for
            // content URIs and the getFileSize value for file paths.
            onResult(saver.lastModified, true, msg)

            TrialUtils.updateTrialTimestamps(path)
        } else {
            // 失敗時の処理
            if(!TrialUtils.shouldShowTrial(path)) {
                TrialUtils.showTrialErrorDialog(saver.activity)
            }else{
                // File-path failures set no message in this method, so the generic save-failed
                // text is used unless errorMessage already holds one.
                val msg: String = saver.errorMessage ?: saver.activity.getString(R.string.toast_save_failed)
                onResult(0, false, msg)
            }
        }
    }
}
