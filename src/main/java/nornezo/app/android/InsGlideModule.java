package nornezo.app.android;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module: from it the Glide annotation processor generates GlideApp, the
 * GlideRequests the screens load images with.
 */
@GlideModule
public final class InsGlideModule extends AppGlideModule {
}
