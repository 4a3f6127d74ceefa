package nornezo.app.android.util;

public class test {
    public static void runDemo(String[] args) {
        System.out.println(StringUtil.Companion.format(""));
        System.out.println(StringUtil.Companion.convert(""));
        System.out.println(StringUtil.Companion.convert(""));
        System.out.println(StringUtil.Companion.convert(""));
    }
}
