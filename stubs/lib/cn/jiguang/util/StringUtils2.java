// Stand-in for the JCore string helper (cn.jiguang.util.StringUtils2).
package cn.jiguang.util;

public class StringUtils2 {
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
