/*
 * Measures how many bytes a writer produces by counting every write and discarding the data.
 */
package app.encoding.protobuf;

import java.io.OutputStream;

/**
 * Writes nothing; only counts the bytes written to it in length.
 */
public final class LengthCountingOutputStream extends OutputStream {
    public long length;

    @Override
    public final void write(int b) {
        this.length++;
    }

    @Override
    public final void write(byte[] bytes, int offset, int count) {
        this.length += count;
    }
}
