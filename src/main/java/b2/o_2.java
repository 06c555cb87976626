package b2;

/**
 * A mutable holder for one value.
 */
public final class o_2 {
    public Object element;
}
