package nornezo.app.android.data.event

/** Posted on RxBus when the coin records changed and should be reloaded. */
class UpdateEvent(val isUpdate: Boolean)
