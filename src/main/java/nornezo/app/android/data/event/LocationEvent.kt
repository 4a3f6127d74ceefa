package nornezo.app.android.data.event

/** Handed to ILocationCallBack when a location arrives. */
class LocationEvent
