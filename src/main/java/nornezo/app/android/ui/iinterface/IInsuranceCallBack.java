/*
 * Passes one InsuerlistBean entry from InsurancePerson to the implementer.
 */
package nornezo.app.android.ui.iinterface;

import nornezo.app.android.data.InsurancePerson;

public interface IInsuranceCallBack {
    /**
     * @param insuerlistBean
     */
    void insurance(InsurancePerson.InsuerlistBean insuerlistBean);
}
