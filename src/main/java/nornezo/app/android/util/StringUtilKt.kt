/*
 * Console entry point that prints masking results back to back with no separators; JvmName sets
 * the generated class name.
 */
@file:JvmName("StringUtilKt")

package nornezo.app.android.util

/** Mask */
fun main(args: Array<String>) {
    print(StringUtil.maskIdCard(""))
    print(StringUtil.maskName(""))
    print(StringUtil.maskName(""))
    print(StringUtil.maskName(""))
}
