/*
 * Callback that passes one chosen ItemsBean entry to the implementer for its detail.
 */
package nornezo.app.android.ui.iinterface;

import nornezo.app.android.data.InstonyMoneyData;

public interface IDetailCallBack {
    /**
     * @param itemsBean
     */
    void getDetail(InstonyMoneyData.RsBean.ItemsBean itemsBean);

}
