package app.license;

import android.os.AsyncTask;

/**
 * Get file size via appropriate resolving path.
 */
public class FileSizeTask extends AsyncTask<String, Integer , Long> {
    private String path;
    public interface FileSizeCallback {
        void onResult(String fullPath,Long result);
    }
    FileSizeCallback callback = null;
    public RemoteFileBridge resolver = new RemoteFileBridge();

    /**
     * Constructor.
     * @param callback Callback procedure, called when the task is done
     */
    public FileSizeTask(FileSizeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Long doInBackground(String... fullPathString) {
        path = fullPathString[0];
        if( path.startsWith("content://") ) {
            return 0L;
        }
        return resolver.getSize(path);
    }

    /**
     * Passes the file size result to the callback.
     * @param result file size.
     */
    @Override
    protected void onPostExecute(Long result) {
        if( callback!= null) {
            callback.onResult(path,result);
        }
    }
}
