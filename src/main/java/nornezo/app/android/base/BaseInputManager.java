package nornezo.app.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Releases the views that the input method manager still holds (mCurRootView, mServedView,
 * mNextServedView) when they belong to a finishing activity, so the closed screen can be collected.
 */
public class BaseInputManager {

    public static void releaseInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object held = field.get(imm);
                Context owner = held instanceof View ? ((View) held).getContext() : null;
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                    owner = ((ContextWrapper) owner).getBaseContext();
                }
                if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
                    field.set(imm, null);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // the field is absent or closed on this Android version
            }
        }
    }
}
