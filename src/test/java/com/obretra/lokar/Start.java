/*
 * main runs Host through JUnitCore so the Robolectric runner provides the Android environment.
 * Host grants whatever permission onCreate asked for, feeds back a granted answer, then polls the
 * screen until its text snapshot stops changing. Failures go to standard error with their stack
 * traces, and the exit status is 0 either way.
 */
package com.obretra.lokar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts Dialog5Activity under Robolectric with the extras given as -D properties and prints what it shows. */
public class Start {
	
	public static void main(String[] args) {
		JUnitCore.runClasses(Host.class).getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(0);
	}
	
	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		
		@Test
		public void start() throws InterruptedException {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dialog5Activity.class);
			// An unset property becomes a null extra.
			for (String extra : new String[]{"title", "image", "link", "set"}) intent.putExtra(extra, System.getProperty(extra));
			Dialog5Activity activity = Robolectric.buildActivity(Dialog5Activity.class, intent).setup().get();
			ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
			// Grants the permission in the shadow application first so later checks pass, then
			// delivers a granted result with the activity's own request code.
			if (asked != null) {
				shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
				activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
			}
			// until the screen has not changed for three seconds
			String shown = "";
			// Any change resets still to 0, so a screen that keeps changing never ends the loop.
			for (int still = 0; still < 30; ) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
				String now = "title: " + ((TextView) activity.findViewById(R.id.textview1)).getText()
					+ "\nPlay card (cardview2): " + shown(activity.cardview2)
					+ "\nDownload card (cardview3): " + shown(activity.cardview3)
					+ "\ntextview3: " + shown(activity.textview3);
				still = now.equals(shown) ? still + 1 : 0;
				shown = now;
			}
			System.out.println(shown);
		}
		
		/**
		 * Reports only VISIBLE as visible; both INVISIBLE and GONE print as hidden.
		 */
		private static String shown(View view) {
			return view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
		}
	}
}
