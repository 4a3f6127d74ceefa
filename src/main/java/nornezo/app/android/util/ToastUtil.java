/*
 * Shows toast messages with the application context from InsApp, gated by the static enabled flag.
 * Most show methods reuse one shared Toast, updating its text and duration, so a new message
 * replaces the one on screen instead of queueing behind it. The duration variants build a fresh
 * toast each time and do not touch the shared one. showCenteredRepeated centres the shared toast,
 * and a background thread re-shows it once a second, then cancels it and clears the reference.
 */
package nornezo.app.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import nornezo.app.android.InsApp;

/**
 * Toast统一管理类
 * 
 */
public class ToastUtil {

	private ToastUtil() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("T: cannot be instantiated");
	}

	/**
	 * Public switch: while it is false, every show method returns without showing anything.
	 */
	public static boolean enabled = true;
	/**
	 * Created lazily by the first show call, then reused with its text and duration reset; it is
	 * cleared after a repeated display.
	 */
	private static Toast currentToast = null;

	// 短时间显示Toast
	public static void showShort(CharSequence message) {
		if (enabled) {
			// Only showShort turns a null or empty message into an empty string; showLong passes
			// its message through unchanged.
			if (TextUtils.isEmpty(message)) {
				message = "";
			}
			if (currentToast == null) {
				currentToast = Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT);
			} else {
				currentToast.setText(message);
				currentToast.setDuration(Toast.LENGTH_SHORT);
			}
			currentToast.show();
		}
	}

	// 短时间显示Toast
	public static void showShortRes(int message) {
		if (enabled) {
			if (enabled) {
				if (currentToast == null) {
					currentToast = Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT);
				} else {
					// setText(int) looks up the string resource with this id.
					currentToast.setText(message);
					currentToast.setDuration(Toast.LENGTH_SHORT);
				}
				currentToast.show();
			}
		}
	}

	// 长时间显示Toast
	public static void showLong(CharSequence message) {
		if (enabled) {
			if (currentToast == null) {
				currentToast = Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG);
			} else {
				currentToast.setText(message);
				currentToast.setDuration(Toast.LENGTH_LONG);
			}
			currentToast.show();
		}
	}

	// 长时间显示Toast
	public static void showLongRes(int message) {
		if (enabled) {
			if (enabled) {
				if (currentToast == null) {
					currentToast = Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG);
				} else {
					currentToast.setText(message);
					currentToast.setDuration(Toast.LENGTH_LONG);
				}
				currentToast.show();
			}
		}
	}

	// 自定义显示Toast时间
	public static void showWithDuration(CharSequence message, int duration) {
		if (enabled) {
			// A new toast each call, kept out of currentToast, so it can appear alongside the
			// shared one.
			Toast.makeText(getAppContext(), message, duration).show();
		}
	}

	// 自定义显示Toast时间
	public static void showResWithDuration(int message, int duration) {
		if (enabled) {
			Toast.makeText(getAppContext(), message, duration).show();
		}
	}

	/**
	 * 居中重复显示toast，每秒一次
	 * @param message 提示信息
	 * @param Repeattime 重复次数
	 * */
	public static void showCenteredRepeated(String message, int Repeattime) {
		if (!enabled) return;
		if (currentToast == null) {
			currentToast = Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG);
		} else {
			currentToast.setText(message);
			currentToast.setDuration(Toast.LENGTH_LONG);
		}
		// The gravity stays on the shared toast, so other show calls made before the thread
		// finishes also appear centred.
		currentToast.setGravity(Gravity.CENTER, 0, 0);
		showRepeatedly(Repeattime);
	}

	// 通过多线程的方式重复显示Toast；
	private static void showRepeatedly(final int repeatedtimes) {
		new Thread(new Runnable() {
			int count = 0;

			@Override
			public void run() {
				// The loop runs repeatedtimes + 1 times, one second apart, so Repeattime 2 shows
				// the toast 3 times over about 3 seconds.
				while (count < repeatedtimes + 1) {
					currentToast.show();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					count++;
				}
				currentToast.cancel();
				// the next toast is built anew, without the centre gravity
				currentToast = null;
			}
		}).start();
	}

	private static Context getAppContext() {
		return InsApp.getContext();
	}

}
