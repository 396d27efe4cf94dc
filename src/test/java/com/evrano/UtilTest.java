/*
 * Exercises Util's static helpers against a freshly launched MainActivity and reads their effects
 * from Robolectric shadows: the latest toast, the vibrator's time and pattern, and the intents the
 * activity started. The Kakao tests first make the package manager resolve the link URI, because
 * without an app to answer it Util only shows a toast. They then split and decode the link's query
 * to check each parameter.
 */
package com.evrano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.evrano.projectn.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private MainActivity activity;
	/**
	 * getNextStartedActivity pops the started intents one at a time, in order, from this shadow.
	 */
	private ShadowActivity started;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		started = shadowOf(activity);
	}

	/**
	 * Makes ACTION_SEND on that URI resolve to a made-up activity, so KakaoLink.isAvailable finds
	 * a match. The intent matches the one isAvailable builds, with the same action and URI.
	 */
	private void install(String linkUri) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.kakao.app";
		app.activityInfo.name = "LinkActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, Uri.parse(linkUri)), app);
	}

	// the link's query, each value decoded back from UTF-8
	private static Map<String, String> query(Uri link) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// getEncodedQuery keeps the values percent-encoded, so an & or = inside a value cannot
		// break the split. The url value, with its own ?id=, is decoded only after the split; the
		// limit of 2 also keeps any later = in the value.
		for (String pair : link.getEncodedQuery().split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		return params;
	}

	@Test
	public void toastShowsTheMessage() {
		Util.ToastMessage("hello");
		// The toast is shown only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vibrateRunsForTheTimeOrPattern() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		Util.Vibrate(250);
		assertEquals(250, shadowOf(vibrator).getMilliseconds());

		// The pattern alternates off and on times in milliseconds, starting with a 0 ms wait.
		// Repeat index 1 loops back to the first 100 ms pulse until the vibration is cancelled.
		Util.Vibrate(new long[] {0, 100, 50, 100}, 1);
		assertArrayEquals(new long[] {0, 100, 50, 100}, shadowOf(vibrator).getPattern());
		assertEquals(1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void serviceMailOpensAMailChooser() {
		Util.SendServiceMail("desk@example.com", "Help", "It broke");

		// SendServiceMail wraps the mail in a chooser, so the mail intent itself is read from the
		// chooser's EXTRA_INTENT.
		Intent chooser = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"desk@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareOpensAnImageChooserForTheCapture() {
		String path = Util.ExternalStoragePath();
		assertTrue(path.endsWith("/pc_capture.png"));

		Util.Share(path);

		Intent share = started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		assertEquals(Uri.parse("file://" + path), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void marketLinkViewsTheStorePage() {
		Util.OpenMarketLink("com.example.game");

		Intent view = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.game"), view.getData());
	}

	@Test
	public void kakaoLinkSendsTheLinkToKakaoTalk() throws Exception {
		// Without this, KakaoLink would only toast, as the last test shows.
		install("kakaolink://sendurl");
		Util.KakaoLink();

		Intent link = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, link.getAction());
		assertEquals("sendurl", link.getData().getHost());
		Map<String, String> params = query(link.getData());
		// The store URL with its own ?id= comes back whole because it was percent-encoded inside
		// the link.
		assertEquals("https://play.google.com/store/apps/details?id=com.evrano.purplecow", params.get("url"));
		assertEquals("com.soltazo.dessertsaga.ph", params.get("appid"));
		assertEquals("1.0", params.get("appver"));
		assertEquals("2.0", params.get("apiver"));
		assertEquals("app", params.get("type"));
		// The message and the app name are only checked to be non-empty.
		assertTrue(params.get("msg").length() > 0 && params.get("appname").length() > 0);
		// metainfo is a JSON array of maps, and its first entry is the Android one, with os and
		// executeurl.
		JSONObject android = new JSONArray(params.get("metainfo")).getJSONObject(0);
		assertEquals("android", android.getString("os"));
		assertEquals("evranoPurplecow://startActivity", android.getString("executeurl"));
	}

	@Test
	public void kakaoStoryPostsToKakaoStory() throws Exception {
		install("storylink://posting");
		Util.KakaoStory();

		Intent link = started.getNextStartedActivity();
		assertEquals("storylink", link.getData().getScheme());
		Map<String, String> params = query(link.getData());
		assertTrue(params.get("post").endsWith("http://goo.gl/CUgJBg"));
		assertEquals("com.soltazo.dessertsaga.ph", params.get("appid"));
		assertEquals("1.0", params.get("apiver"));
		// urlinfo is a single JSON object, unlike metainfo, which is an array.
		JSONObject urlInfo = new JSONObject(params.get("urlinfo"));
		assertEquals("website", urlInfo.getString("type"));
		assertEquals("https://cdn.example/static/icon_96.png", urlInfo.getJSONArray("imageurl").getString(0));
	}

	@Test
	public void kakaoWithoutTheAppShowsAToastAndStartsNothing() {
		Util.KakaoLink();
		Util.KakaoStory();
		shadowOf(Looper.getMainLooper()).idle();

		// Two toasts, one per missing app, and no started intent: neither call reaches
		// startActivity when nothing resolves its URI.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(started.getNextStartedActivity());
	}
}
