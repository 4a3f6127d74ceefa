package nornezo.app.android.ui.iinterface;

import nornezo.app.android.data.HomeProductData;

public interface IFreeItemClickListener {
    /**
     * Called when a free item is clicked.
     *
     * @param freeviewlistBean
     */
    void itemClick(HomeProductData.FreeviewlistBean freeviewlistBean);
}
