/*
 * Per-collector cursor into a Context's values, plus the continuation emit must resume.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

/**
 * One collector's place in a Context: the index of the next value to hand it, and its
 * continuation while it waits for a value.
 */
public final class Block {
    public int index;
    public Continuation waiting;
}
