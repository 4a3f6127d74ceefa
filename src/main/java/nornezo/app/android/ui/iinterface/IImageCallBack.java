/*
 * Delivers a list of image Uris to the implementer in one call.
 */
package nornezo.app.android.ui.iinterface;

import android.net.Uri;

import java.util.List;

public interface IImageCallBack {
    /**
     * @param imageList
     */
    void sendPath(List<Uri> imageList);
}
