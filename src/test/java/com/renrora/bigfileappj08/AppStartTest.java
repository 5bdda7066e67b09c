/*
 * Runs the app's start-up as Android would: it builds the launcher activity from the manifest's
 * launch intent, waits for it to start StartActivity, builds that, then checks that the first
 * tab's web page asks for logout at the login page.
 */
package com.renrora.bigfileappj08;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app as Android starts it, from the manifest's launcher activity to the first tab.
 * Run it with: mvn -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsFromTheLauncherToTheFirstTab() {
		Host.useBackground();
		Host.firebase();
		shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
				Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_PHONE_STATE);

		// The launcher intent comes from the manifest, so this starts whatever activity is
		// declared as the launcher.
		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		System.out.println("[SplashActivity] " + splash.getString(R.string.app_name) + ", loading image: "
				+ ((ImageView) splash.findViewById(R.id.iv_loading)).getDrawable().getClass().getSimpleName());

		Intent[] next = new Intent[1];
		// A one-element array lets the lambda hand back the intent, since captured locals must be
		// effectively final.
		Host.until(() -> (next[0] = Host.started(StartActivity.class)) != null);
		StartActivity start = Robolectric.buildActivity(StartActivity.class, next[0]).setup().get();
		System.out.println("[StartActivity] tab shown: " + StartActivity.tabHost.getCurrentTabTag());
		// TabHost starts the tab shown (Robolectric doesn't)
		Robolectric.buildActivity(ArchiveActivity.class, new Intent(start, ArchiveActivity.class)).setup();
		// Settles pending work so the archive page's load has happened before its URL is read.
		Host.settle();
		String page = shadowOf(BaseWebActivity.webView).getLastLoadedUrl();
		System.out.println("[ArchiveActivity] web page: " + page);
		assertTrue(page.contains("bm/account/loginAp.php?flag=logout"));
	}
}
