/*
 * Hands a LocationEvent to the implementer through a single getLocation call.
 */
package nornezo.app.android.ui.iinterface;

import nornezo.app.android.data.event.LocationEvent;

public interface ILocationCallBack {
    /**
     * location
     *
     * @param locationEvent
     */
    void getLocation(LocationEvent locationEvent);
}
