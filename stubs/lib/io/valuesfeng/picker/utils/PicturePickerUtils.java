// Stand-in for the io.valuesfeng image picker's PicturePickerUtils (not served): the images the user
// picked, read from the activity result (or the camera capture the picker offered).
package io.valuesfeng.picker.utils;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.valuesfeng.picker.Picker;

public final class PicturePickerUtils {
    private PicturePickerUtils() {
    }

    /** The picked images, or null when nothing was picked. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> result = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) result.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            result.add(data.getData());
        } else if (Picker.captureUri != null && new File(Picker.captureUri.getPath()).length() > 0) {
            result.add(Picker.captureUri);
        }
        return result.isEmpty() ? null : result;
    }
}
