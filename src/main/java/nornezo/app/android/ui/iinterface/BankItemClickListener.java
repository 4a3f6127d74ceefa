package nornezo.app.android.ui.iinterface;

import nornezo.app.android.data.BankData;

public interface BankItemClickListener {
    /**
     * Called when a bank card item is clicked.
     *
     * @param cardlistBean
     */
    void bankItemClick(BankData.CardlistBean cardlistBean);
}
