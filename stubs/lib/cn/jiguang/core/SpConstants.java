// Stand-in for the JCore shared constants (cn.jiguang.core.SpConstants): the report's extra field.
package cn.jiguang.core;

public class SpConstants {
    public static String reportExtra;
}
