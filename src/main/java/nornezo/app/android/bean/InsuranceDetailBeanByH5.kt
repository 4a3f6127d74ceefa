/*
 * Holds one insurance order's details as a flat, immutable record, with order, policy and
 * insurance fields side by side and one Boolean flag at the end.
 */
package nornezo.app.android.bean

/**
 * Each of the 29 properties is a non-null val with no default, so every value must be given when
 * it is built. The order amounts are Int, while the policy amounts are String. Most times are
 * Long, but policy_claimtime is a String.
 */
data class InsuranceDetailBeanByH5(
        val order_title: String,
        val order_total: Int,
        val order_money: Int,
        val order_payment: Int,
        val order_endtime: Long,
        val order_id: String,
        val order_status: String,
        val order_createtime: Long,
        val order_type: String,
        val order_description: String,
        val policy_id: String,
        val policy_status: String,
        val policy_starttime: Long,
        val policy_endtime: Long,
        val policy_code: String,
        val policy_opremium: String,
        val policy_money: String,
        val policy_insuretime: Long,
        val policy_claimtime: String,
        val policy_pdfurl: String,
        val policy_omoney: String,
        val policy_reason: String,
        val insurance_id: String,
        val insurance_insure: String,
        val insurance_claims: String,
        val insurance_image: String,
        val insurance_assistant: String,
        val insurance_type: String,
        val isCarNum: Boolean
)
