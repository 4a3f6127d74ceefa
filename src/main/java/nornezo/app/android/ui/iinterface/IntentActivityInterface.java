package nornezo.app.android.ui.iinterface;

import android.os.Bundle;

public interface IntentActivityInterface {
    /**
     * @param cls
     */
    void toGo(Class<?> cls);

    /**
     * @param cls
     */
    void toGoFinish(Class<?> cls);

    /**
     * @param cls
     * @param bundle
     */
    void toGoWithExtra(Class<?> cls, Bundle bundle);

    /**
     * @param cls
     * @param requestCode
     */
    void toGoForResult(Class<?> cls, int requestCode);

    /**
     * @param cls
     * @param requestCode
     * @param bundle
     */
    void toGoForResultWithExtra(Class<?> cls, int requestCode, Bundle bundle);

}
