/*
 * Reuses KakaoLink's package-level helpers. isAvailable asks the package manager whether any
 * activity answers the posting URI, and linkIntent builds the query, so callers check
 * isAvailableIntent before openKakaoLink.
 */
package com.evrano;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

// Posts to KakaoStory through its storylink://posting intent.
public class StoryLink {
	private static final String LINK_URI = "storylink://posting";
	private static final String API_VERSION = "1.0";

	private final Context _context;

	private StoryLink(Context context) {
		_context = context;
	}

	public static StoryLink getLink(Context context) {
		return new StoryLink(context);
	}

	public boolean isAvailableIntent() {
		return KakaoLink.isAvailable(_context, LINK_URI);
	}

	public void openKakaoLink(Activity activity, String post, String appId, String appVer, String appName,
			String encoding, Map<String, Object> urlInfoAndroid) {
		// Names and values alternate. An unsupported encoding surfaces as
		// IllegalArgumentException, and the whole map goes as one JSON object string under
		// urlinfo.
		activity.startActivity(KakaoLink.linkIntent(LINK_URI, encoding,
				"post", post,
				"appid", appId,
				"appver", appVer,
				"apiver", API_VERSION,
				"appname", appName,
				"urlinfo", new JSONObject(urlInfoAndroid).toString()));
	}
}
