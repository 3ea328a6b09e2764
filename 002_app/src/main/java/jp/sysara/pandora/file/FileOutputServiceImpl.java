/*
 * Writes a file through the IRemote.Stub calls, which must come in the order open, writes, close.
 * open creates the parent folders and a FileOutputStream on the path. write and flush record any
 * IOException in failed instead of throwing. close reports success only if nothing failed, then
 * asks the media scanner to index the file as text/plain.
 */
package jp.sysara.pandora.file;

import android.media.MediaScannerConnection;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

import app.remote.IRemote;

class FileOutputServiceImpl extends IRemote.Stub{
    public FileOutputServiceImpl(String filename) {
        path = filename;
    }

    private String path;
    FileOutputStream stream;
    /**
     * Once set by a failed write or flush, it is never cleared, so close then returns false.
     */
    private boolean failed;

    @Override
    public boolean open() {
        try {
            if (! TextUtils.isEmpty(path)) {
                File file = new File(path);
                // The mkdirs result is ignored. If the folder cannot be made, the FileOutputStream
                // constructor throws FileNotFoundException and open returns false.
                file.getParentFile().mkdirs();
                stream = new FileOutputStream(file);
                return true;
            }
        } catch (FileNotFoundException e) {}
        return false;
    }

    @Override
    public void flush() {
        try {
            stream.flush();
        } catch (IOException e) { failed = true; }
    }

    @Override
    public void write(int b) {
        try {
            stream.write(b);
        } catch (IOException e) { failed = true; }
    }

    @Override
    public void write(byte[] data) {
        try {
            stream.write(data);
        } catch (IOException e) { failed = true; }
    }

    @Override
    public void write(byte[] data, int off, int len) {
        try {
            stream.write(data, off, len);
        } catch (IOException e) { failed = true; }
    }

    @Override
    public boolean close() {
        try {
            stream.close();
            // Scanning is requested only after the stream closes without error, and no completion
            // callback is given.
            MediaScannerConnection.scanFile(JotaTextEditor.sContext, new String[]{path},new String[]{"text/plain"},null);
            return !failed;
        } catch (IOException e) {}
        return false;
    }
}
