package com.allen.kotlinapp.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import nornezo.app.android.bean.AdvertisementBean
import nornezo.app.android.bean.HomeFree
import nornezo.app.android.bean.HomeInsure
import nornezo.app.android.bean.HomeInsureItem
import nornezo.app.android.bean.SafeOfficerBean

/**
 * One row of the home feed: its view type and the one part of the home data that row shows.
 */
class HomeMultipleItem(private val type: Int) : MultiItemEntity {
    var banners: List<AdvertisementBean>? = null
    var safeOfficer: SafeOfficerBean? = null
    var free: HomeFree? = null
    var insure: HomeInsure? = null
    var insureItem: HomeInsureItem? = null

    override fun getItemType(): Int = type

    companion object {
        @JvmStatic fun bannerType() = 1
        @JvmStatic fun imageType() = 2
        @JvmStatic fun freeType() = 3
        @JvmStatic fun titleType() = 4
        @JvmStatic fun insureType() = 5
        @JvmStatic fun spacingType() = 6
    }
}
