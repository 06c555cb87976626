package w0;

/**
 * A value written as its number g.
 */
public final class c_2 {
    public final int g;

    public c_2(int g) {
        this.g = g;
    }
}
