/*
 * Runs one method call by hand against MainActivity's handlers and prints the reply, reading the
 * channel, method and arguments from system properties. The provider is registered before the
 * activity is built. The handler answers through an anonymous Result that prints whichever
 * callback fires.
 */
package cloud.silvora.app;

import android.provider.MediaStore;

import app.platform.MethodCall;
import channel.Result;
import messaging.MethodCallHandler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;

/**
 * The start: launches MainActivity under Robolectric (the Android host) and plays the Flutter
 * engine's part for one method call given on the command line (-Dchannel, -Dmethod, and -Dargs as
 * key=value pairs split by commas, where bytes is sent as the UTF-8 bytes of its text), printing
 * the reply the handler gives. Not named like a test, so `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodCallStart {
    @Test
    public void call() {
        // The device's media provider, where MediaStore entries are kept.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String channel = System.getProperty("channel", "cloud.silvora.app/security");
        HashMap arguments = new HashMap();
        // With no args property, the split gives one empty string, which the equals > 0 check
        // skips. A pair with no '=' or with an empty key is also dropped. Only the first '='
        // splits a pair, so a value may hold '='. Example: filename=a.txt,bytes=hi gives filename
        // "a.txt" and bytes {0x68, 0x69}.
        for (String pair : System.getProperty("args", "").split(",")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String key = pair.substring(0, equals);
                String value = pair.substring(equals + 1);
                // Keys that are not given stay absent from the map, so a handler sees no mime
                // unless mime= is passed.
                arguments.put(key, key.equals("bytes") ? value.getBytes(StandardCharsets.UTF_8) : value);
            }
        }
        MethodCallHandler handler = (MethodCallHandler) activity.handlers.get(channel);
        if (handler == null) {
            System.out.println("no handler on channel " + channel);
            return;
        }
        handler.onMethodCall(new MethodCall(System.getProperty("method", "checkDeviceSecurity"), arguments), new Result() {
            @Override
            public void success(Object result) {
                System.out.println("success: " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // errorDetails is not printed.
                System.out.println("error: " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                System.out.println("notImplemented");
            }
        });
    }
}
