package com.eldebex.mob.esugam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part of a tap on the launcher icon under Robolectric. It resolves the
 * MAIN/LAUNCHER activity from the manifest through the PackageManager, starts it, and prints the
 * labels of the controls that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void Start() throws Exception {
		Context mContext = RuntimeEnvironment.getApplication();
		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mIntent.setPackage(mContext.getPackageName());
		// The first activity that answers MAIN/LAUNCHER is taken. If the manifest declares none,
		// get(0) throws.
		ActivityInfo mInfo = mContext.getPackageManager().queryIntentActivities(mIntent, 0).get(0).activityInfo;
		mIntent.setClassName(mInfo.packageName, mInfo.name);
		// setup() runs the lifecycle through resume and makes the window visible, so the views are
		// laid out as on a device.
		Activity mActivity = Robolectric.buildActivity(Class.forName(mInfo.name).asSubclass(Activity.class), mIntent).setup().get();
		System.out.println("Started " + mInfo.name + ", showing:");
		PrintLabels(mActivity.getWindow().getDecorView());
	}

	/**
	 * A view that is not visible hides its whole subtree, so nothing under it is printed. A
	 * TextView with empty text or an ImageView with no description prints nothing, but its
	 * children are still walked.
	 */
	private static void PrintLabels(View pView) {
		if (pView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
			System.out.println("  " + ((TextView) pView).getText());
		} else if (pView instanceof ImageView && pView.getContentDescription() != null) {
			System.out.println("  [" + pView.getContentDescription() + "]");
		}
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				PrintLabels(((ViewGroup) pView).getChildAt(i));
			}
		}
	}
}
