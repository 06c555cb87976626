/*
 * A cancellation flag that is set once and never cleared; after cancel, throwIfCancelled throws a
 * CancellationException.
 */
package tokens;

import java.util.concurrent.CancellationException;

/**
 * Cancellation of the work that checks it.
 */
public final class Token {
    public boolean cancelled;

    public final void cancel() {
        this.cancelled = true;
    }

    public final void throwIfCancelled() {
        if (this.cancelled) {
            throw new CancellationException("Token was cancelled");
        }
    }
}
