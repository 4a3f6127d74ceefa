/*
 * Holds one recommended item's fields in mutable properties; min_price stays a String rather than
 * a number.
 */
package nornezo.app.android.bean

data class MallRecommendBean(
    var id: Int,
    var title: String,
    var sub_title: String,
    var image_path: String,
    var link_address: String,
    var show_tag: Int,
    var min_price: String,
    var sell_info: String,
    var remark: String
)
