/*
 * An append-only list, read through Cursors, that can be emptied with clear; reading leaves values
 * in place.
 */
package buffers;

import java.util.ArrayList;

/**
 * Values kept in the order they are added.
 */
public final class Buffer {
    public final ArrayList values = new ArrayList();

    public final void add(Object obj) {
        this.values.add(obj);
    }

    public final Cursor cursor() {
        return new Cursor(this);
    }

    public final void clear() {
        this.values.clear();
    }
}
