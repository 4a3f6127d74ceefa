/*
 * Shows a fixed short toast when loading the bank list fails.
 */
package nornezo.app.android.ui.activity

import io.reactivex.functions.Consumer
import nornezo.app.android.util.ToastUtil

internal object BankLoadErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ToastUtil.showShort("获取银行失败,请重试")
    }
}
