package app.platform;

import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Returns true when "which su" prints at least one line. An exec or read failure throws, and the
 * caller's future reports it.
 */
public final class RootCheckTask implements Callable {
    @Override
    public final Object call() throws IOException {
        // "which su" prints a path only when an su binary is on the PATH.
        Process process = Runtime.getRuntime().exec(new String[]{"which", "su"});
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                process.getInputStream(), Charsets.UTF_8), 8192)) {
            return Boolean.valueOf(bufferedReader.readLine() != null);
        } finally {
            process.destroy();
        }
    }
}
