package nornezo.app.android.bean

/**
 * 商城广告条
 */
data class MallBannerBean(var title: String, var image_path: String, var link_address: String)
