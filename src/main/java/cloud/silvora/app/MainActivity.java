/*
 * Single-activity entry point. It registers one method-call handler per channel name in a map, and
 * it saves byte arrays as new files in the shared Downloads collection through the MediaStore.
 */
package cloud.silvora.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.platform.ChannelCallHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The app's one screen. The Flutter engine delivers each method call to the handler registered
 * under the call's channel name.
 */
public final class MainActivity extends Activity {
    public final HashMap handlers = new HashMap();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both handlers get this activity and differ only in the int they are built with; putting
        // a channel name twice would replace the earlier handler.
        this.handlers.put("cloud.silvora.app/downloads", new ChannelCallHandler(this, 0));
        this.handlers.put("cloud.silvora.app/security", new ChannelCallHandler(this, 1));
    }

    /**
     * Saves bytes as a new entry of the device's Downloads and answers the entry's uri.
     */
    public final String saveFile(String filename, String mime, byte[] bytes) throws IOException {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        ContentResolver contentResolver = getContentResolver();
        // insert answers null when the entry cannot be created, and that is turned into an
        // IOException naming the file.
        Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null) {
            throw new IOException("Could not create " + filename + " in Downloads");
        }
        // try-with-resources closes the stream even when the write fails; the entry's uri string
        // is the answer.
        try (OutputStream outputStream = contentResolver.openOutputStream(uri)) {
            outputStream.write(bytes);
        }
        return uri.toString();
    }
}
