package app.rescue;

import java.io.OutputStream;

/**
 * Discards every byte written; bulk writes inherited from OutputStream also land here one byte at
 * a time.
 */
public final class NullOutputStream extends OutputStream {
    @Override
    public final void write(int b) {
        // Do nothing - discard all bytes
    }
}
