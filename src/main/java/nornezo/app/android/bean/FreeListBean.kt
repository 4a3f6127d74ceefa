/*
 * Wraps a non-nullable list of FreeItemBean records, which may be empty.
 */
package nornezo.app.android.bean

data class FreeListBean (
    val items: List<FreeItemBean>
    )
