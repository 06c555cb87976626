package app.encoding.protobuf;

import java.io.OutputStream;

/**
 * Writes nothing; only counts the bytes written to it in length.
 */
public final class LengthCountingOutputStream extends OutputStream {
    public long length;

    @Override
    public final void write(int i) {
        this.length++;
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) {
        this.length += i2;
    }
}
