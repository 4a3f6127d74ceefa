package nornezo.app.android.data

/** Outcome of a profile edit: which field (0 nickname, 1 address) and whether it was saved. */
class ModifyResultData(val type: Int, val isSuccess: Boolean)
