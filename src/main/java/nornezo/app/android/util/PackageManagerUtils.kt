/*
 * Reads a string value from the app's manifest meta-data through the package manager, and returns
 * null when the bundle or the key is absent.
 */
package nornezo.app.android.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

class PackageManagerUtils {

    companion object {
        /**
         * 读取application 节点下的meta-data属性
         */
        fun getMetaDataString(context: Context, key: String): String? {
            // GET_META_DATA is needed here, or the returned ApplicationInfo carries no metaData
            // bundle.
            val appInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // metaData is null when the application declares no meta-data, so the safe call
            // returns null instead of throwing.
            return appInfo.metaData?.getString(key)
        }


    }
}
