/*
 * Image loader for the picker library that draws grid thumbnails and the camera tile with Glide,
 * using two drawable IDs for the error and camera images. The IDs are fixed at construction, with
 * zero replaced by built-in defaults, and are carried through a Parcel so the engine can be passed
 * between components. Each display call first checks that Glide can be obtained for the view's
 * context.
 */
package nornezo.app.android.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.GridView;
import android.widget.ImageView;

import io.valuesfeng.picker.engine.LoadEngine;

import nornezo.app.android.GlideApp;
import nornezo.app.android.R;

public class CustomEngine implements LoadEngine {

    private int errorResId;

    private int placeholderResId;

    public CustomEngine() {
        this(0, 0);
    }

    public CustomEngine(int placeholderResId) {
        this(placeholderResId, 0);
    }

    /**
     * Zero means unset: errorResId falls back to image_not_exist and placeholderResId to
     * ic_camera, so both fields are non-zero after these constructors.
     */
    public CustomEngine(int placeholderResId, int errorResId) {
        if (errorResId == 0) {
            this.errorResId = R.drawable.image_not_exist;
        } else {
            this.errorResId = errorResId;
        }
        if (placeholderResId == 0) {
            this.placeholderResId = R.drawable.ic_camera;
        } else {
            this.placeholderResId = placeholderResId;
        }
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        ensureGlideInitialized(imageView.getContext());
        // errorResId is shown both while loading and on failure; centerCrop fills the view and
        // dontAnimate skips the transition.
        GlideApp.with(imageView.getContext())
                .load(url)
                .centerCrop()
                .error(errorResId)
                .placeholder(errorResId)
                .dontAnimate()
                .into(imageView);

    }

    @Override
    public void displayCameraItem(ImageView imageView) {
        ensureGlideInitialized(imageView.getContext());
        // The camera tile loads the placeholder drawable itself, with the same ID as its error and
        // loading image.
        GlideApp.with(imageView.getContext())
                .load(placeholderResId)
                .centerCrop()
                .error(placeholderResId)
                .placeholder(placeholderResId)
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void scrolling(GridView gridView) {
        //NOOP
    }

    private void ensureGlideInitialized(Context context) {
        // Throws ExceptionInInitializerError instead of starting the load when no Glide instance
        // is returned.
        if (GlideApp.get(context) == null) {
            throw new ExceptionInInitializerError("initialize error,image load engine can not be null");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: error ID first, then
        // placeholder ID.
        dest.writeInt(this.errorResId);
        dest.writeInt(this.placeholderResId);
    }

    protected CustomEngine(Parcel in) {
        this.errorResId = in.readInt();
        this.placeholderResId = in.readInt();
    }

    public static final Parcelable.Creator<CustomEngine> CREATOR = new Parcelable.Creator<CustomEngine>() {
        @Override
        public CustomEngine createFromParcel(Parcel source) {
            return new CustomEngine(source);
        }

        @Override
        public CustomEngine[] newArray(int size) {
            return new CustomEngine[size];
        }
    };
}
