package com.bratevex.dianshang.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (a stand-in for the phone, not a test): Robolectric hosts the app as Android would.
 * It installs a package signature as a signed APK has one, launches MainActivity, runs the main
 * looper, follows each activity the app starts and prints each screen's activity and texts.
 * Run by the README's start command, with the stub server of stubs/ up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("AppHost signing certificate".getBytes("UTF-8")) };
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String shown = "";
		long settled = System.currentTimeMillis();
		while (System.currentTimeMillis() - settled < 5000) {
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName()
					+ (activity.isFinishing() ? " (finishing)" : "") + "\n");
			texts(activity.getWindow().getDecorView(), screen);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				screen.append("  [dialog]\n");
				texts(dialog.getWindow().getDecorView(), screen);
			}
			if (!screen.toString().equals(shown)) {
				shown = screen.toString();
				System.out.print(shown);
				settled = System.currentTimeMillis();
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			Thread.sleep(100);
		}
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			out.append("  page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
