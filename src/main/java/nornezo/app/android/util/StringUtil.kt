/*
 * Static helpers that mask personal strings with asterisks for display, plus price formatting with
 * the default locale's number format.
 */
package nornezo.app.android.util

import java.text.NumberFormat

class StringUtil {

    companion object {
        /**
         * 身份证脱敏：保留首尾各一位，中间用 * 代替（不足 3 位原样返回）
         */
        fun maskIdCard(idCard: String): String {
            val sb = StringBuilder(idCard)
            // Only lengths 3 to 18 are masked, so "12345" becomes "1***5"; input that is shorter
            // or longer is returned unchanged.
            if (idCard.length in 3..18) {
                sb.replace(1, idCard.length - 1, "*".repeat(idCard.length - 2))
            }
            return sb.toString()
        }

        /**
         * 手机号脱敏
         */
        fun maskPhone(phone: String): String {
            val sb = StringBuilder(phone)
            // Only exactly 11 characters are masked, with indices 3 to 6 replaced, so
            // "abcdefghijk" becomes "abc****hijk"; any other length is returned unchanged.
            if (phone.length == 11) {
                sb.replace(3, 7, "****")
            }
            return sb.toString()
        }

        /**
         * 姓名脱敏
         */
        fun maskName(name: String): String {
            // The first character becomes one asterisk, so "abc" gives "*bc".
            return if (name.length > 1) {
                "*" + name.substring(1, name.length)
            } else if (name.length == 1) {
                "*"
            } else {
                name
            }
        }


        /**
         * 格式化价格
         */
        fun formatPrice(price: Double): String {
            // The grouping separators and the number of fraction digits follow the device's
            // default locale.
            return NumberFormat.getInstance().format(price)
        }
    }
}
