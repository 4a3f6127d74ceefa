/*
 * Binds home-screen list items of six registered view types to their layouts: a sized ad banner, a
 * promo image, a row of up to three free-offer tiles, a section title, an insurance card with a
 * styled price, and spacing. convert switches on the holder's view type and reads only the
 * matching nullable field of HomeMultipleItem, asserting it with !!, so an item whose type and
 * payload disagree throws. Banner and tile taps open WebActivity or InsuranceDetailActivity with
 * string extras, some after logging a MobclickAgent event. The "more" and insure-button taps are
 * only registered as child clicks, so whoever sets the adapter's child-click listener handles
 * them.
 */
package nornezo.app.android.ui.adapter

import android.app.Activity
import android.net.Uri
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.allen.kotlinapp.entity.HomeMultipleItem
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.stx.xhb.xbanner.XBanner
import com.stx.xhb.xbanner.transformers.Transformer
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import nornezo.app.android.GlideApp
import nornezo.app.android.R
import nornezo.app.android.bean.AdvertisementBean
import nornezo.app.android.bean.FreeBean
import nornezo.app.android.bean.HeadBean
import nornezo.app.android.bean.HeadLeftBean
import nornezo.app.android.bean.HomeInsureItem
import nornezo.app.android.bean.SafeOfficerBean
import nornezo.app.android.ui.activity.InsuranceDetailActivity
import nornezo.app.android.ui.activity.WebActivity
import nornezo.app.android.util.DensityUtils
import nornezo.app.android.util.GsonUtils
import nornezo.app.android.util.ScreenUtils
import nornezo.app.android.util.SpannableStringUtils
import nornezo.app.android.util.StringUtil
import nornezo.app.android.util.StringUtils

class HomeAdapter(private var mActivity: Activity, data: List<HomeMultipleItem>) : BaseMultiItemQuickAdapter<HomeMultipleItem, BaseViewHolder>(data) {
    /**
     * The spacing type gets a layout here but has no branch in convert, so its view is shown
     * exactly as inflated.
     */
    init {
        addItemType(HomeMultipleItem.bannerType(), R.layout.item_banner_view)
        addItemType(HomeMultipleItem.imageType(), R.layout.item_home_image)
        addItemType(HomeMultipleItem.freeType(), R.layout.item_home_free)
        addItemType(HomeMultipleItem.titleType(), R.layout.item_home_title)
        addItemType(HomeMultipleItem.insureType(), R.layout.item_home_insure)
        addItemType(HomeMultipleItem.spacingType(), R.layout.item_home_spacing)
    }

    override fun convert(helper: BaseViewHolder, item: HomeMultipleItem) {
        when (helper.itemViewType) {
            HomeMultipleItem.bannerType() -> {
                // The banner spans the screen width less 10dp at a 2.15:1 ratio; for example, a
                // 1080px screen at density 3 gives 1080 - 30 = 1050 wide and 1050 / 2.15 = 488
                // high.
                val width = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(10f)
                val height = (width / 2.15).toInt()
                val banners: List<AdvertisementBean> = item.banners!!
                val xBanner = helper.getView<XBanner>(R.id.banner)
                xBanner.layoutParams = LinearLayout.LayoutParams(width, height)
                // With a single ad the banner stays still instead of cycling.
                xBanner.setAutoPlayAble(banners.size > 1)
                xBanner.setData(banners, null)
                xBanner.setPageTransformer(Transformer.Default)
                // Passing the banner's own width and height to override makes Glide decode each ad
                // at the size it is laid out.
                xBanner.loadImage { _, any, view, _ ->
                    val bean = any as AdvertisementBean
                    GlideApp.with(mContext).load(bean.image).override(width, height).into(view as ImageView)
                }
                xBanner.setOnItemClickListener { _, any, _, _ ->
                    val bean = any as AdvertisementBean
                    // assistant 不为空时，使用其中的 url、param、header 打开网页
                    if (StringUtils.isNotEmpty(bean.assistant) && !bean.assistant.equals("{}", true)) {
                        // A malformed assistant string makes JSONObject throw, and the empty catch
                        // turns the tap into a no-op; optString returns empty strings for absent
                        // keys, so WebActivity may get empty extras.
                        try {
                            val assistant = bean.assistant
                            val json = JSONObject(assistant)
                            val url = json.optString("url")
                            val param = json.optString("param")
                            val header = json.optString("header")
                            mActivity.startActivity<WebActivity>("param" to param, "head" to header, "url" to url)
                        } catch (e: Exception) {
                        }
                    } else if (StringUtils.isNotEmpty(bean.url)) {
                        // 广告2.url 不为空，assistant中内容（url,param）也为空
                        val uri = Uri.parse(bean.url)
                        if (uri != null) {
                            val scheme = uri.scheme
                            val host = uri.host
                            val path = uri.path
                            if (scheme.equals("app", true) && host.equals("insurance", true) && path.equals("/detail", true)) {
                                // getQueryParameter gives null when the link has no id, and that
                                // null is passed on as insuranceId.
                                val queryParameter = uri.getQueryParameter("id")
                                mActivity.startActivity<InsuranceDetailActivity>("insuranceId" to queryParameter)
                            } else {
                                // Any other URL is logged with the ad's id and name, then opened
                                // in WebActivity with a back-button header serialized to JSON.
                                val map = HashMap<String, String>()
                                map["id"] = bean.id
                                map["name"] = bean.name
                                MobclickAgent.onEvent(mActivity, "Z10605001", map)
                                val headBean = HeadBean("1", bean.name, HeadLeftBean("btn_back", "back", ""), null)
                                mActivity.startActivity<WebActivity>("head" to GsonUtils.toJson(headBean), "url" to bean.url)
                            }
                        }
                    }

                }
            }
            HomeMultipleItem.imageType() -> {
                val width = ScreenUtils.getScreenWidth()
                // The promo image is full-width at 4.8:1, e.g. 1080px wide gives 225px high.
                val height = (width / 4.8).toInt()
                val imageView = helper.getView<ImageView>(R.id.imageView)
                val bean: SafeOfficerBean = item.safeOfficer!!
                GlideApp.with(mContext).load(bean.image).override(width, height).into(imageView)
            }
            HomeMultipleItem.freeType() -> {
                val free = item.free!!
                helper.setText(R.id.tv_title, free.title)
                helper.setText(R.id.tv_subtitle, free.subTitle)
                // The more link's click is left to the caller's child-click listener.
                helper.addOnClickListener(R.id.tv_more)
                // An empty list leaves all three tiles as they are, and tiles beyond the list's
                // size are neither loaded nor given a listener here.
                if (free.list.isNotEmpty()) {
                    val list: List<FreeBean> = free.list
                    // The three tiles share the screen width less 20dp, and height is width / 0.9;
                    // e.g. at density 3 on 1080px, (1080 - 60) / 3 = 340 wide and 377 high.
                    val width = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(20f)) / 3
                    val height = (width / 0.9f).toInt()
                    val freeImage01 = helper.getView<ImageView>(R.id.iv_free01)
                    val freeImage02 = helper.getView<ImageView>(R.id.iv_free02)
                    val freeImage03 = helper.getView<ImageView>(R.id.iv_free03)

                    GlideApp.with(mActivity).load(list[0].image).override(width, height).into(freeImage01)
                    // Each tile click logs the same event id with its insurance id, then opens the
                    // detail screen with both that insuranceId and the offer's own id as freeId.
                    freeImage01.setOnClickListener {
                        val hashMap = HashMap<String, String>()
                        hashMap["insuranceId"] = list[0].insurance_id
                        MobclickAgent.onEvent(mActivity, "Z10605002", hashMap)
                        mActivity.startActivity<InsuranceDetailActivity>("insuranceId" to list[0].insurance_id, "freeId" to list[0].id)
                    }
                    // The second and third tiles are bound only when the list is long enough, so
                    // one or two offers never index past the end.
                    if (list.size > 1) {
                        GlideApp.with(mActivity).load(list[1].image).override(width, height).into(freeImage02)
                        freeImage02.setOnClickListener {
                            val hashMap = HashMap<String, String>()
                            hashMap["insuranceId"] = list[1].insurance_id
                            MobclickAgent.onEvent(mActivity, "Z10605002", hashMap)
                            mActivity.startActivity<InsuranceDetailActivity>("insuranceId" to list[1].insurance_id, "freeId" to list[1].id)
                        }
                    }
                    if (list.size > 2) {
                        GlideApp.with(mActivity).load(list[2].image).override(width, height).into(freeImage03)
                        freeImage03.setOnClickListener {
                            val hashMap = HashMap<String, String>()
                            hashMap["insuranceId"] = list[2].insurance_id
                            MobclickAgent.onEvent(mActivity, "Z10605002", hashMap)
                            mActivity.startActivity<InsuranceDetailActivity>("insuranceId" to list[2].insurance_id, "freeId" to list[2].id)
                        }
                    }
                }
            }
            HomeMultipleItem.titleType() -> {
                // Title rows show the insure section's title and subtitle and hide the more link
                // that the free section wires up.
                val insure = item.insure!!
                helper.setText(R.id.tv_title, insure.title)
                helper.setText(R.id.tv_subtitle, insure.subTitle)
                helper.setVisible(R.id.tv_more, false)
            }
            HomeMultipleItem.insureType() -> {
                // The insure button's taps are left to the caller's child-click listener.
                helper.addOnClickListener(R.id.btn_insure)
                val bean: HomeInsureItem = item.insureItem!!
                val imageView: ImageView = helper.getView(R.id.imageView)
                // The card image is the screen width less 30dp at 2.46:1, e.g. 1080 - 90 = 990
                // wide and 402 high.
                val width = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(30f)
                GlideApp.with(mContext).load(bean.image).override(width, (width / 2.46).toInt()).into(imageView)
                helper.setText(R.id.tv_count, "${bean.insured_count}人保障中")
                // The price text is ￥, the formatted minimum price in brown at twice the size,
                // then " 起" in the normal text color, with each style call following the part it
                // styles.
                helper.getView<TextView>(R.id.tv_price).setText(SpannableStringUtils.getBuilder("￥")
                        .append(StringUtil.formatPrice(bean.min_price))
                        .setForegroundColor(mContext.resources.getColor(R.color.brown))
                        .setProportion(2f)
                        .append(" 起")
                        .setForegroundColor(mContext.resources.getColor(R.color.text_color))
                        .create())
            }
        }
    }
}
