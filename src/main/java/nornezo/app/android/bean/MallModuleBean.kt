package nornezo.app.android.bean

/**
 * 商城模块
 */
data class MallModuleBean(var title: String, var image_path: String, var link_address: String)
