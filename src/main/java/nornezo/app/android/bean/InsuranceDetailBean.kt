/*
 * Bundles an insurance record with its favorites, evaluations, an optional free entry, an
 * evaluation count and a pick status.
 */
package nornezo.app.android.bean

/**
 * Only free may be null; favorites and evaluate are typed Any, so callers must cast before use.
 */
data class InsuranceDetailBean(val insurance: InsuranceBean,
                               val favorites: Any,
                               val evaluate: Any,
                               val free: FreeBean?,
                               val evaluatenum: Int, val pickStatus: String)
