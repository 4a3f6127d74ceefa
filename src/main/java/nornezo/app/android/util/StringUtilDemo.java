/*
 * Prints to standard output what the StringUtil companion's maskIdCard returns for one input and
 * what maskName returns for three inputs.
 */
package nornezo.app.android.util;

public class StringUtilDemo {
    public static void runDemo(String[] args) {
        System.out.println(StringUtil.Companion.maskIdCard(""));
        System.out.println(StringUtil.Companion.maskName(""));
        System.out.println(StringUtil.Companion.maskName(""));
        System.out.println(StringUtil.Companion.maskName(""));
    }
}
