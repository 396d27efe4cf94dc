package com.evrano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

// Sends a link to KakaoTalk through its kakaolink://sendurl intent.
public class KakaoLink {
	private static final String LINK_URI = "kakaolink://sendurl";
	private static final String API_VERSION = "2.0";

	private final Context _context;

	private KakaoLink(Context context) {
		_context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	public boolean isAvailableIntent() {
		return isAvailable(_context, LINK_URI);
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		activity.startActivity(linkIntent(LINK_URI, encoding,
				"msg", message,
				"url", url,
				"appid", appId,
				"appver", appVer,
				"appname", appName,
				"apiver", API_VERSION,
				"type", "app",
				"metainfo", new JSONArray(metaInfoArray).toString()));
	}

	// true when an installed app answers the link intent of that URI
	static boolean isAvailable(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(uri));
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	// the link intent of that URI, its query made of the name/value pairs, each value encoded in the given encoding
	static Intent linkIntent(String uri, String encoding, String... namesAndValues) {
		StringBuilder link = new StringBuilder(uri);
		try {
			for (int i = 0; i < namesAndValues.length; i += 2)
				link.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
						.append(URLEncoder.encode(namesAndValues[i + 1], encoding));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return new Intent(Intent.ACTION_SEND, Uri.parse(link.toString()));
	}
}
