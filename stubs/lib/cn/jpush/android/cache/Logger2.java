// Stand-in for the JPush logger cn.jpush.android.cache.Logger2: the JCore logger's methods, inherited.
package cn.jpush.android.cache;

public class Logger2 extends cn.jiguang.log.Logger2 {
}
