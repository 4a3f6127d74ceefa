package nornezo.app.android.bean

/**
 * 首页保险
 */
data class HomeInsure(val subTitle:String, val list:List<HomeInsureItem>, val title:String)
