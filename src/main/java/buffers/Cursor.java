/*
 * A read position over a Buffer's live list.
 */
package buffers;

/**
 * Reads a Buffer's values from the first, without removing them.
 */
public final class Cursor {
    public final Buffer buffer;
    public int index;

    public Cursor(Buffer buffer) {
        this.buffer = buffer;
    }

    public final boolean hasNext() {
        // The size is read on every call, so values added later are reached, and a cleared Buffer
        // ends the walk.
        return this.index < this.buffer.values.size();
    }

    public final Object next() {
        return this.buffer.values.get(this.index++);
    }
}
