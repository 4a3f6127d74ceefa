/*
 * Groups home-screen data: the three section objects may be null, but homeBanners is a
 * non-nullable list.
 */
package nornezo.app.android.bean

data class HomeBean (
    val freeIns : HomeFree?,
    val superIns : HomeInsure?,
    val safeOfficer : SafeOfficerBean?,
    val homeBanners : List<AdvertisementBean>

)
