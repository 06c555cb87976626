/*
 * Drives MainActivity's method-channel handlers under Robolectric the way the Flutter engine
 * would. call looks up a handler in activity.handlers by channel name and passes it a MethodCall
 * and a Reply, and the test then reads which callback fired. Saves go through a FakeMediaProvider
 * registered under MediaStore.AUTHORITY and are checked by reading back the returned content URI.
 * Security answers are steered by ShadowBuild tags and Settings.Global values.
 */
package cloud.silvora.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.platform.MethodCall;
import channel.Result;
import messaging.MethodCallHandler;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test gets its own activity, because JUnit builds a new instance for each test.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** The reply a handler gave, as the Flutter engine would pass it back. */
    static final class Reply implements Result {
        /**
         * kind names the callback that fired last, and code and message are set only by error.
         */
        String kind;
        Object value;
        String code;
        String message;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            code = errorCode;
            message = errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }

    /**
     * arguments may be null, as the notImplemented test passes it.
     */
    private Reply call(String channel, String method, Map arguments) {
        Reply reply = new Reply();
        ((MethodCallHandler) activity.handlers.get(channel)).onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /**
     * Any entry may be null, and the error test uses this to leave out bytes.
     */
    private static HashMap save(String filename, String mime, byte[] bytes) {
        HashMap arguments = new HashMap();
        arguments.put("filename", filename);
        arguments.put("mime", mime);
        arguments.put("bytes", bytes);
        return arguments;
    }

    private String savedMime(Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            // Fails the test if the URI has no row in the provider.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void saveToDownloadsSavesTheBytesAndAnswersWhere() throws Exception {
        // Registers the fake media provider so that inserts and reads through the resolver reach
        // it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        byte[] bytes = "report".getBytes(StandardCharsets.UTF_8);

        Reply reply = call("cloud.silvora.app/downloads", "saveToDownloads", save("report.txt", "text/plain", bytes));

        assertEquals("success", reply.kind);
        // The handler answers with the saved entry's content URI as a string.
        Uri uri = Uri.parse((String) reply.value);
        ContentResolver resolver = activity.getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals("text/plain", savedMime(uri));
    }

    @Test
    public void saveToDownloadsWithoutMimeSavesOctetStream() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);

        Reply reply = call("cloud.silvora.app/downloads", "saveToDownloads", save("data.bin", null, new byte[]{1}));

        assertEquals("application/octet-stream", savedMime(Uri.parse((String) reply.value)));
    }

    @Test
    public void saveToDownloadsAnswersErrors() {
        // These two calls run before any provider is registered, so BAD_ARGS must come from the
        // arguments alone: bytes that are null, and a name made only of spaces.
        Reply noBytes = call("cloud.silvora.app/downloads", "saveToDownloads", save("a.txt", "text/plain", null));
        assertEquals("BAD_ARGS", noBytes.code);
        Reply blankName = call("cloud.silvora.app/downloads", "saveToDownloads", save("  ", "text/plain", new byte[]{1}));
        assertEquals("BAD_ARGS", blankName.code);
        // The media provider refuses a mime type that it cannot match to the name.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Reply failed = call("cloud.silvora.app/downloads", "saveToDownloads", save("a.txt", "x/unknown", new byte[]{1}));
        assertEquals("SAVE_FAILED", failed.code);
        // The provider's refusal text is expected to arrive unchanged as the error message.
        assertEquals("Unsupported MIME type x/unknown", failed.message);
    }

    @Test
    public void otherMethodsAnswerNotImplemented() {
        // Each method is bound to one channel, so asking the downloads channel for the security
        // check, or the reverse, is not implemented.
        assertEquals("notImplemented", call("cloud.silvora.app/downloads", "checkDeviceSecurity", null).kind);
        assertEquals("notImplemented", call("cloud.silvora.app/security", "saveToDownloads", null).kind);
    }

    @Test
    public void checkDeviceSecurityAnswersRootedAndDeveloperMode() {
        // A tags string that contains test-keys is expected to count as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        Settings.Global.putInt(activity.getContentResolver(), "adb_enabled", 1);

        Reply reply = call("cloud.silvora.app/security", "checkDeviceSecurity", null);

        assertEquals("success", reply.kind);
        Map answer = (Map) reply.value;
        // Key order is asserted, so the answer map must keep the order in which its entries were
        // put.
        assertEquals(Arrays.asList("isRooted", "developerModeEnabled"), new ArrayList(answer.keySet()));
        assertEquals(true, answer.get("isRooted"));
        assertEquals(true, answer.get("developerModeEnabled"));
    }

    @Test
    public void developerModeFollowsEitherSetting() {
        ContentResolver resolver = activity.getContentResolver();
        // Trace: with both settings at 0 the answer is false, and with only
        // development_settings_enabled at 1 it is true while adb_enabled is still 0.
        Settings.Global.putInt(resolver, "adb_enabled", 0);
        Settings.Global.putInt(resolver, "development_settings_enabled", 0);
        assertEquals(false, ((Map) call("cloud.silvora.app/security", "checkDeviceSecurity", null).value)
                .get("developerModeEnabled"));
        Settings.Global.putInt(resolver, "development_settings_enabled", 1);
        assertEquals(true, ((Map) call("cloud.silvora.app/security", "checkDeviceSecurity", null).value)
                .get("developerModeEnabled"));
    }
}
