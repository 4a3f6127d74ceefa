// Stand-in for the io.valuesfeng picker's LoadEngine (not served): how the picker grid draws its images.
package io.valuesfeng.picker.engine;

import android.os.Parcelable;
import android.widget.GridView;
import android.widget.ImageView;

public interface LoadEngine extends Parcelable {
    void displayImage(String path, ImageView imageView);

    void displayCameraItem(ImageView imageView);

    void scrolling(GridView view);
}
