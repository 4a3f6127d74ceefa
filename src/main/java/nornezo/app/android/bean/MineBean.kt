/*
 * Bundles an untyped card list, two sign fields and a UserInfoBean in read-only properties.
 */
package nornezo.app.android.bean

data class MineBean(
    val cardList: List<Any>,
    val signPoint: Int,
    val signStatus: String,
    val user: UserInfoBean
)
