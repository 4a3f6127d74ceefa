package nornezo.app.android.ui.iinterface;

import nornezo.app.android.data.InstonyMoneyData;

public interface IDetailCallBack {
    /**
     * @param itemsBean
     */
    void getDeatail(InstonyMoneyData.RsBean.ItemsBean itemsBean);

}
