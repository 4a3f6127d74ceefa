/*
 * Pairs a page URL string with a mobile string, both non-null.
 */
package nornezo.app.android.bean

data class FishMemberBean(
    val fishOrderPageUrl: String,
    val mobile: String
)
