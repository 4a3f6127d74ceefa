package nornezo.app.android.bean

/**
 * 商城商品推薦
 */
data class MallProductBean(var id: Int, var title: String, var image_path: String, var link_address: String, var original_price: String, var current_price: String)
