package nornezo.app.android.data

/** A province with its cities, as listed in assets/province.txt. */
class ProvinceAndCity(val name: String, val city: List<City>) {
    class City(val name: String)
}
