package app.license;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class FileLoadTask extends AsyncTask<String, Integer, TextBuffer> {
    TaskListener listener = null;
    private Activity activity;
    private boolean silent;
    private ProgressDialog progressDialog;
    /**
     * One-based line number whose starting character offset openFile records in lineNumber; zero
     * or a negative value never matches.
     */
    private int targetLine;
    private String filePath;
    private String encodingName;
    /**
     * Line ending code chosen by openFile and used as an index into R.array.line_endings: 0 for CR
     * only, 1 for LF, 2 for CRLF.
     */
    private int lineEnding;
    /**
     * Character offset in the loaded text where line targetLine starts, or -1 when that line is
     * never ended by a line break.
     */
    private int lineNumber = -1;
    private ContentResolver contentResolver;
    private long fileSize;
    public RemoteFileBridge fileInfo = new RemoteFileBridge();

    public FileLoadTask(Activity activity, TaskListener listener, int line, boolean silent) {
        this.listener = listener;
        this.activity = activity;
        this.targetLine = line;
        this.contentResolver = this.activity.getContentResolver();
        this.silent = silent;
    }

    @Override
    protected TextBuffer doInBackground(String... params) {
        // params[0] is the path or URI and params[1] the requested encoding; an empty or null
        // encoding asks openFile to detect one.
        String path = params[0];
        String encoding = params[1];

        // Content URIs go straight to the ContentResolver and skip the TrialReminder check, so the
        // trial prompt only applies to plain paths.
        if (path.startsWith("content://")) {
            try {
                fileSize = 0;
                filePath = path;
                InputStream in = contentResolver.openInputStream(Uri.parse(path));
                return openFile(in, encoding);
            } catch (Exception e) {

            }
            return null;
        }

        filePath = path;

        // Returning null here is how onPostExecute tells a blocked open from a failed one: it
        // calls shouldPrompt again and shows the prompt dialog instead of the failure toast.
        if (!TrialReminder.shouldPrompt(activity, filePath)) {
            return null;
        }

        this.fileSize = fileInfo.getSize(filePath);
        RemoteFileInputStream in = null;
        try {
            in = new RemoteFileInputStream(filePath);
            return openFile(in, encoding);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                // unbind runs in finally, so it happens whether openFile succeeded, returned null
                // or threw.
                in.unbind();
            }
        }
    }

    @Override
    protected void onPostExecute(TextBuffer result) {
        // Dismissing can throw if the window is already gone; the error is swallowed so the
        // listener is still notified.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {

        }
        if (result != null) {
            if (silent == false) {
                if (filePath != null) {
                    String[] lineEndings = this.activity.getResources().getStringArray(R.array.line_endings);
                    String fileName = this.fileInfo.getFileName(activity, this.filePath);
                    String message = this.activity.getString(R.string.file_load_complete, encodingName.trim(), lineEndings[lineEnding], fileName);
                    Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this.activity, R.string.new_file_created, Toast.LENGTH_LONG).show();
                }
            }

            // A successful load is recorded with TrialReminder only after the toast, and only when
            // result is non-null.
            TrialReminder.recordPrompt(activity, filePath);
        } else if (!TrialReminder.shouldPrompt(activity, filePath)) {
            TrialReminder.showPromptDialog(activity);
        } else {
            Toast.makeText(this.activity, R.string.file_open_failed, Toast.LENGTH_LONG).show();
        }

        String fileName = null;
        if (filePath != null) {
            fileName = this.fileInfo.getFileName(activity, this.filePath);
        }

        // The activity reference is dropped before the callback so the finished task no longer
        // holds it; nothing after this line may use activity.
        this.activity = null;

        if (listener != null) {
            // The listener also receives a null result, so it must handle failed and blocked loads
            // as well.
            listener.onComplete(result, filePath, fileName, encodingName, lineEnding, lineNumber, this.fileSize);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            listener.onStart();
        }

        // The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected TextBuffer openFile(InputStream in, String encoding) {
        TextBuffer content = new TextBuffer();
        Charset cs = null;
        byte[] buffer = null;
        BufferedInputStream bin = null;
        try {
            // Defaults used if reading fails before detection finishes, so the fields never keep
            // values from an earlier call.
            encodingName = "utf-8";
            lineEnding = 1;
            bin = new BufferedInputStream(in, 65536);
            // The mark covers exactly the 64 KiB sampled below, so reset can rewind the stream and
            // the reader later sees the whole file from byte 0.
            bin.mark(65536);

            buffer = new byte[65536];
            int bufferLength = bin.read(buffer);
            // An empty stream returns an empty buffer with lineEnding still 1 and the requested
            // encoding name, or utf-8 if none was given.
            if (bufferLength <= 0) {
                if (encoding != null && encoding.length() != 0) {
                    encodingName = encoding;
                }
                bin.close();
                return new TextBuffer("");
            }

            // Detection only looks at the first read, which may hold fewer than 65536 bytes if the
            // stream returns a short read.
            if (encoding == null || encoding.length() == 0) {
                try {
                    ChardetHandle detector = new ChardetHandle();
                    CharsetDetector.chardet_handle_data(detector.handle, buffer, 0, bufferLength);
                    CharsetDetector.chardet_data_end(detector.handle);
                    encoding = CharsetDetector.chardet_get_charset(detector.handle);
                    // An empty detector result is treated as no result, so the fallback below
                    // picks utf-8.
                    if (encoding.length() == 0) {
                        encoding = null;
                    }
                    CharsetDetector.chardet_destroy(detector.handle);
                } catch (ChardetHandle.ChardetException e) {

                }
            }
            bin.reset();

            if (encoding == null || encoding.length() == 0) {
                encoding = "utf-8";
            }

            cs = CharsetDetector.lookupCharset(encoding);

            int newLine = 1;
            byte[] cr = new byte[]{'\r'};
            byte[] lf = new byte[]{'\n'};

            // The CR and LF byte patterns come from the chosen charset so the scan below matches
            // multi-byte encodings; without a charset the single-byte defaults stay.
            if (cs != null) {
                ByteBuffer cr_bb = cs.encode("\r");
                cr = new byte[cr_bb.limit()];
                cr_bb.get(cr);
                ByteBuffer lf_bb = cs.encode("\n");
                lf = new byte[lf_bb.limit()];
                lf_bb.get(lf);
            }

            // The first line break found in the sample decides the style; with none, newLine stays
            // 1. For example, single-byte bytes a b CR LF give i = 2 as CR and buffer[3] as LF, so
            // newLine becomes 2; the bound bufferLength - 1 keeps buffer[i + 1] in range.
            if (cr.length == 1) {
                for (int i = 0; i < bufferLength - 1; i++) {
                    if (buffer[i] == lf[0]) {
                        newLine = 1;
                        break;
                    } else if (buffer[i] == cr[0]) {
                        if (buffer[i + 1] == lf[0]) {
                            newLine = 2;
                        } else {
                            newLine = 0;
                        }
                        break;
                    }
                }
            } else {
                // Multi-byte charsets are scanned in steps of two bytes, comparing only the first
                // two bytes of each encoded CR and LF.
                for (int i = 0; i < bufferLength - 2; i += 2) {
                    if (buffer[i] == lf[0] && buffer[i + 1] == lf[1]) {
                        newLine = 1;
                        break;
                    } else if (buffer[i] == cr[0] && buffer[i + 1] == cr[1]) {
                        if (buffer[i + 2] == lf[0] && buffer[i + 3] == lf[1]) {
                            newLine = 2;
                        } else {
                            newLine = 0;
                        }
                        break;
                    }
                }
            }

            encodingName = encoding;
            lineEnding = newLine;
        } catch (IOException e) {
            try { bin.close(); } catch (IOException x) { }
            return null;
        }

        try {
            char[] buf = new char[81920];
            char[] new_buf = new char[81920];
            InputStreamReader reader = new InputStreamReader(bin, cs);

            int ch;
            int line = 0;
            int j = 0;
            int startPos = 0;
            boolean crEnded = false;
            // Each chunk is rewritten into new_buf with every BOM character removed and CR, CRLF
            // and LF all turned into a single LF, so the loaded text only ever contains LF breaks.
            while ((ch = reader.read(buf)) > 0) {
                int p = 0;
                for (j = 0; j < ch; ++j) {
                    char c = buf[j];
                    if (c == '\uFEFF') {
                        continue;
                    }
                    // A CR that ended the previous chunk already produced a break, so an LF
                    // opening this chunk is the second half of that CRLF and is dropped.
                    if (c == '\n' && j == 0 && crEnded) continue;

                    if (c == '\r') {
                        new_buf[p++] = '\n';
                        if (j + 1 < ch && buf[j + 1] == '\n') {
                            ++j;
                        }
                        line++;
                        // startPos holds the offset where the line just ended began; with
                        // targetLine 2 and text a LF b LF, the second break sets lineNumber to 2.
                        if (line == targetLine) this.lineNumber = startPos;
                        // content.length() counts earlier chunks and p counts this chunk's output,
                        // so their sum is the absolute offset of the next line's start.
                        startPos = content.length() + p;
                    } else if (c == '\n') {
                        new_buf[p++] = '\n';
                        line++;
                        if (line == targetLine) this.lineNumber = startPos;
                        startPos = content.length() + p;
                    } else {
                        new_buf[p++] = c;
                    }
                }
                content.append(new TextSegment(new_buf, 0, p));
                crEnded = buf[ch - 1] == '\r';
            }

            reader.close();
            bin.close();
        } catch (IOException e) {
            try { bin.close(); } catch (IOException x) { }
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }

        return content;
    }

    /**
     * Read-only CharSequence view over a range of a char array, sharing the array rather than
     * copying it.
     */
    class TextSegment implements CharSequence {
        private char[] chars;
        private int start;
        private int end;

        public TextSegment(char[] chars, int start, int end) {
            this.chars = chars;
            this.start = start;
            this.end = end;
        }

        @Override
        public char charAt(int i) {
            return this.chars[start + i];
        }

        @Override
        public int length() {
            return end - start;
        }

        @Override
        public CharSequence subSequence(int i, int i1) {
            // Arguments are relative to this segment's start; no range check is made beyond the
            // array's own bounds.
            return new TextSegment(chars, start + i, start + i1);
        }
    }
}
