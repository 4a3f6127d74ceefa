/*
 * Shows a fixed short toast when the province click stream reports an error.
 */
package nornezo.app.android.ui.activity

import io.reactivex.functions.Consumer
import nornezo.app.android.util.ToastUtil

internal object ProvinceLoadErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtil.showShort("获取省份失败,请重试!")
    }
}
