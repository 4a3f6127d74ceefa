// Stand-in for the io.valuesfeng image picker's Picker (not served): asks the system picker for images
// (and, with the camera enabled, offers a capture into a new file) and returns through onActivityResult.
package io.valuesfeng.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import io.valuesfeng.picker.engine.LoadEngine;

public final class Picker {
    /** Where the last offered camera capture is written; PicturePickerUtils reads it back. */
    public static Uri captureUri;
    private final Activity activity;
    private boolean camera;
    private int count = 1;
    private LoadEngine engine;

    private Picker(Activity activity) {
        this.activity = activity;
    }

    public static Picker from(Activity activity) {
        return new Picker(activity);
    }

    public Picker enableCamera(boolean enable) {
        camera = enable;
        return this;
    }

    public Picker count(int count) {
        this.count = count;
        return this;
    }

    /** The system picker draws its own grid; the engine is kept for the caller's chain. */
    public Picker setEngine(LoadEngine engine) {
        this.engine = engine;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (count > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        captureUri = null;
        if (camera) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            captureUri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            intent = Intent.createChooser(intent, "选择图片").putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
