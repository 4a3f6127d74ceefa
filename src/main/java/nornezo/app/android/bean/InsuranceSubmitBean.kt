/*
 * Pairs one order_id with one InsuranceBean in an immutable data record.
 */
package nornezo.app.android.bean

data class InsuranceSubmitBean(val order_id: String, val insurance: InsuranceBean)
