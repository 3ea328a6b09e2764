/*
 * Adapts a FileInputStream on the path given at construction to the InputAdapter calls.
 * IOExceptions become -1 results, so callers check return values instead of catching. path and
 * stream are inherited fields. open must succeed before any other call, since stream is unset
 * until then.
 */
package jp.sysara.pandora.file;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class FileInputServiceImpl extends JotaFileInputAdapterService.InputAdapter{
    public FileInputServiceImpl(String filename) {
        path = filename;
    }

    public int read() {
        try {
            return stream.read();
        } catch (IOException e) {
            return -1;
        }
    }

    public boolean open() {
        try {
            // A null or empty path returns false without touching the file system.
            if (! TextUtils.isEmpty(path)) {
                stream = new FileInputStream(new File(path));
                return true;
            }
        } catch (FileNotFoundException e) {}
        return false;
    }

    public int available() {
        try {
            return stream.available();
        } catch (IOException e) {}
        return -1;
    }

    public int read(byte[] data) {
        try {
            return stream.read(data);
        } catch (IOException e) {}
        return -1;
    }

    public int read(byte[] data, int off, int len) {
        try {
            return stream.read(data, off, len);
        } catch (IOException e) {}
        return -1;
    }

    /**
     * FileInputStream does not support mark, so reset throws IOException, which is ignored, and
     * the position stays where it was.
     */
    public void reset() {
        try {
            stream.reset();
        } catch (IOException e) {}
    }

    public long skip(long offset) {
        try {
            return stream.skip(offset);
        } catch (IOException e) {}
        // Here -1 means failure, unlike a normal skip count, which is never negative.
        return -1;
    }

    public void close() {
        try {
            stream.close();
        } catch (IOException e) {}
    }

    public void mark(int readLimit) {
        stream.mark(readLimit);
    }
}
