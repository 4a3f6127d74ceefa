/*
 * Holds one item's display, price, timing and status fields; most are strings, but left and isnew
 * are integers.
 */
package nornezo.app.android.bean

data class FreeBean(
        val id: String,
        val left: Int,
        val isnew: Int,
        val name: String,
        val image: String,
        val prompt_id: String,
        val price: String,
        val starttime: String,
        val status: String,
        val insurance_id: String,
        val url: String,
        val assistant: String,
        val timestamp: String
)
