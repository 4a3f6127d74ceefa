/*
 * Holds one row of a mixed mall list for the adapter library's MultiItemEntity interface, which
 * reads the row kind through getItemType. The kind is fixed once by the constructor. Every other
 * field starts null and is filled through its setter. Nothing in the class ties a kind to the
 * title, link or lists it should carry, so callers decide which fields each kind uses.
 */
package nornezo.app.android.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class MallBean implements MultiItemEntity {
    /**
     * The four kinds are the ints 0 to 3. The constructor does not check its argument, so
     * getItemType returns one of these only if the caller passed one.
     */
    public static final int BANNER = 0;
    public static final int MODULE = 1;
    public static final int MAIN_PRODUCT = 2;
    public static final int HOT_PRODUCT = 3;

    /**
     * There is no setter, so a row never changes kind after construction; a different kind needs a
     * new MallBean.
     */
    private int itemType;
    private String title;
    private String moreLink;
    private List<MallProductBean> subProductList;
    private List<MallRecommendBean> hotRecommendationList;
    private List<MallModuleBean> mainProductList;
    private List<MallBannerBean> bannerList;
    private String moreTitle;

    public MallBean(int itemType){
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Every list getter returns the stored list object itself, or null if it was never set, so a
     * caller that edits the returned list changes what this bean holds.
     */
    public List<MallBannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<MallBannerBean> bannerList) {
        this.bannerList = bannerList;
    }
    /** **************************************************** 产品 *************************************************** */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /** **************************************************** 子产品 *************************************************** */
    public List<MallProductBean> getSubProductList() {
        return subProductList;
    }

    public void setSubProductList(List<MallProductBean> subProductList) {
        this.subProductList = subProductList;
    }
    /** **************************************************** 推荐管理 *************************************************** */
    public List<MallRecommendBean> getHotRecommendationList() {
        return hotRecommendationList;
    }

    public void setHotRecommendationList(List<MallRecommendBean> hotRecommendationList) {
        this.hotRecommendationList = hotRecommendationList;
    }
    /** **************************************************** 主要产品列表 *************************************************** */
    public List<MallModuleBean> getMainProductList() {
        return mainProductList;
    }

    public void setMainProductList(List<MallModuleBean> mainProductList) {
        this.mainProductList = mainProductList;
    }
    /** **************************************************** 更多链接 *************************************************** */
    public String getMoreLink() {
        return moreLink;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public String getMoreTitle() {
        return moreTitle;
    }

    public void setMoreTitle(String moreTitle) {
        this.moreTitle = moreTitle;
    }
}
