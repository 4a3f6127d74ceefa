package nornezo.app.android.bean

/**
 * Json返回结构
 */
data class JsonForResponse(
        val data: Any,
        val error: String
)
