// Stand-in for the JPush logger cn.jpush.android.cache.Logger: the JCore logger's methods, inherited.
package cn.jpush.android.cache;

public class Logger extends cn.jiguang.log.Logger2 {
}
