package nornezo.app.android.util

import java.text.NumberFormat

class StringUtil {

    companion object {
        /**
         * 身份证脱敏
         */
        fun maskIdCard(idCard: String): String {
            val sb = StringBuilder(idCard)
            if (idCard.length <= 15) {
                sb.replace(1, 14, "*************")
            } else if (idCard.length <= 18) {
                sb.replace(1, 17, "****************")
            }
            return sb.toString()
        }

        /**
         * 手机号脱敏
         */
        fun maskPhone(phone: String): String {
            val sb = StringBuilder(phone)
            if (phone.length == 11) {
                sb.replace(3, 7, "****")
            }
            return sb.toString()
        }

        /**
         * 姓名脱敏
         */
        fun maskName(name: String): String {
            var xing = ""
            xing = if (name.length > 1) {
                "*" + name.substring(1, name.length)
            } else if (name.length == 1) {
                "*$name"
            } else {
                name
            }
            return xing
        }


        /**
         * 格式化价格
         */
        fun formatPrice(price: Double): String {
            return NumberFormat.getInstance().format(price)
        }
    }
}
