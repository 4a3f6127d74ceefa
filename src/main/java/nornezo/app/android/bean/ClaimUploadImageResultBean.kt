/*
 * Wraps image entries in a list that callers can still modify.
 */
package nornezo.app.android.bean

data class ClaimUploadImageResultBean(
    val affiliateList: MutableList<ClaimUploadImageBean>
)
