/*
 * Answers platform method-channel calls, with id choosing the single method a handler instance
 * serves. Id 0 saves bytes to a file through the activity, and any other id reports device
 * security. In each branch that returns, exactly one of success, error or notImplemented is called
 * on result.
 */
package app.platform;

import channel.Result;
import cloud.silvora.app.MainActivity;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import messaging.MethodCallHandler;
import kotlin.text.StringsKt;
import kotlin.Pair;

import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ChannelCallHandler implements MethodCallHandler {
    public final int id;
    public final MainActivity activity;

    public ChannelCallHandler(MainActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, Result result) {
        switch (this.id) {
            case 0:
                if (Intrinsics.areEqual(call.method, "saveToDownloads")) {
                    byte[] bytes = (byte[]) call.argument("bytes");
                    String filename = (String) call.argument("filename");
                    String mime = (String) call.argument("mime");
                    // A missing mime falls back to the generic binary type.
                    if (mime == null) {
                        mime = "application/octet-stream";
                    }
                    // A blank filename such as "  " is rejected like a missing one. The BAD_ARGS
                    // code lets the caller tell this apart from a failed save.
                    if (bytes == null || filename == null || StringsKt.isBlank(filename)) {
                        result.error("BAD_ARGS", "bytes and filename are required", null);
                        return;
                    }
                    try {
                        // Whatever saveFile returns is passed back unchanged as the success value.
                        result.success(this.activity.saveFile(filename, mime, bytes));
                        return;
                    } catch (Exception e) {
                        // Any Exception from saving is reported with its message, which may be
                        // null.
                        result.error("SAVE_FAILED", e.getMessage(), null);
                        return;
                    }
                }
                result.notImplemented();
                return;
            default:
                if (Intrinsics.areEqual(call.method, "checkDeviceSecurity")) {
                    String tags = Build.TAGS;
                    // The match is case-sensitive because ignoreCase is false; a null TAGS counts
                    // as no test keys.
                    boolean testKeys = tags != null && StringsKt.contains(tags, "test-keys", false);
                    String[] suPaths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/system/xbin/busybox",
                            "/sbin/.magisk"};
                    boolean suFileFound = false;
                    // The loop stops at the first existing path. Only existence is checked, not
                    // whether the file can run.
                    for (String path : suPaths) {
                        if (new File(path).exists()) {
                            suFileFound = true;
                            break;
                        }
                    }
                    Boolean suOnPath;
                    try {
                        // Each call creates a fresh single-thread executor. shutdownNow in the
                        // finally block interrupts a lookup that is still running after the
                        // timeout.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Future future = executor.submit(new RootCheckTask());
                        try {
                            // The su lookup runs on its own thread and gets two seconds at most.
                            suOnPath = (Boolean) future.get(2L, TimeUnit.SECONDS);
                        } finally {
                            executor.shutdownNow();
                        }
                    } catch (TimeoutException e) {
                        // A timeout or any other failure, including the command being unavailable,
                        // counts as su not found.
                        suOnPath = Boolean.FALSE;
                    } catch (Exception e) {
                        suOnPath = Boolean.FALSE;
                    }
                    // All three checks have already run, so the su lookup happens even when test
                    // keys or a file already showed root.
                    boolean rooted = testKeys || suFileFound || suOnPath;
                    // Missing settings read as the default 0, so an unset value means disabled.
                    boolean developmentSettings = Settings.Global.getInt(
                            this.activity.getApplicationContext().getContentResolver(),
                            "development_settings_enabled", 0) != 0;
                    boolean adbEnabled = Settings.Global.getInt(
                            this.activity.getApplicationContext().getContentResolver(), "adb_enabled", 0) != 0;
                    // Either setting being on counts as developer mode.
                    boolean developerMode = developmentSettings || adbEnabled;
                    // LinkedHashMap keeps the two keys in insertion order; mapCapacity sizes it
                    // for two entries.
                    LinkedHashMap map = new LinkedHashMap(MapsKt.mapCapacity(2));
                    MapsKt.putAll(map, new Pair[]{
                            new Pair("isRooted", Boolean.valueOf(rooted)),
                            new Pair("developerModeEnabled", Boolean.valueOf(developerMode))});
                    result.success(map);
                    return;
                }
                result.notImplemented();
                return;
        }
    }
}
