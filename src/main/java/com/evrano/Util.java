/*
 * Keeps one activity in a static singleton and offers static helpers for toasts, vibration, mail,
 * image sharing, store links and two KakaoLink share flows. Init must run first, because every
 * helper except ExternalStoragePath reaches the activity through _instance. Toasts are posted
 * through the activity's handler instead of being shown directly. Both share flows first check
 * that their target app can take the intent, and they use ToastMessage to report when it cannot.
 */
package com.evrano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.Toast;

import com.evrano.projectn.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class Util {
	
	/**
	 * Set only by Init; the helpers below read the activity through it, so calling them before
	 * Init fails.
	 */
	private static Util _instance = null;
	public static Util Instance() { return _instance; }
	
	/**
	 * Charset name that both Kakao share calls pass along with their text.
	 */
	private static String encoding = "UTF-8";
    protected MainActivity _activity;
	
	protected Util (MainActivity activity) {
		_activity = activity;
	}
	
	/**
	 * Each call replaces the previous instance, so the latest activity passed in is the one all
	 * helpers use.
	 */
	static public void Init(MainActivity activity) {
		_instance = new Util(activity);
	}

    static public void ToastMessage(final String message) {
        // The Toast is built and shown inside a Runnable posted to the activity's handler, so the
        // calling thread never touches the UI itself.
        _instance._activity.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Context context = _instance._activity.getApplicationContext();
		        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		        toast.show();
			}
        });
    }
    
    static public void Vibrate(long ms) {
        Vibrator vib = (Vibrator) _instance._activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(ms); 
    }
    
    /**
     * pattern alternates off and on durations in milliseconds, and repeat is the index in pattern
     * to loop from, or -1 to play it once.
     */
    static public void Vibrate(long[] pattern, int repeat) {
        Vibrator vib = (Vibrator) _instance._activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(pattern, repeat); 
    }
    
    static public void SendServiceMail(String email, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
    	// The message/rfc822 type narrows the chooser toward mail apps rather than every app that
    	// accepts text.
    	intent.setType("message/rfc822");
    	// EXTRA_EMAIL expects a String array, so the single address is wrapped in a one-element
    	// array.
    	intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
        _instance._activity.startActivity(Intent.createChooser(intent, "Send Mail..."));
    }
    
    static public void Share(String filepath) {
    	Intent sendIntent = new Intent();
    	sendIntent.setAction(Intent.ACTION_SEND);
    	sendIntent.setType("image/png");
    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
    	sendIntent.putExtra(Intent.EXTRA_TEXT, "[\ufffd\ufffd\u03b4\ufffd \u00e3\ufffd\u01b6\ufffd\ufffd]\n\n\u0123\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u01f4\ufffd \ufffd\u073e\uee26 \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!\nmarket://details?id=com.incourage.purplecow");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filepath));
        _instance._activity.startActivity(Intent.createChooser(sendIntent, "\u0123\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ueeb8\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u07b1\ufffd"));
    }

	static public void OpenMarketLink(String marketId) {
        Context context = _instance._activity;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id="+marketId));
        context.startActivity(intent);
	}
	
	static public void KakaoLink() {
		final Context context = _instance._activity;
        
		// Metadata list for openKakaoAppLink; it holds a single Android entry giving the install
		// and launch URLs.
		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

        Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
        metaInfoAndroid.put("os", "android");
        metaInfoAndroid.put("devicetype", "phone");
        metaInfoAndroid.put("installurl", "market://details?id=com.evrano.purplecow");
        metaInfoAndroid.put("executeurl", "evranoPurplecow://startActivity");
        
        metaInfoArray.add(metaInfoAndroid);
        
		KakaoLink kakaoLink = KakaoLink.getLink(context.getApplicationContext());
        
		// If no app can handle the link intent, a toast is shown and the method returns without
		// sending anything.
		boolean isAvailable = kakaoLink.isAvailableIntent();
		
		if (!isAvailable) {
			ToastMessage("\u012b\u012b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \u00e3\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd");
			return; 
		}
		
		// getPackageInfo on this app's own package supplies the version name; if it throws
		// NameNotFoundException, the exception is swallowed and nothing is shared.
		try {
			kakaoLink.openKakaoAppLink(
					_instance._activity,
					"https://play.google.com/store/apps/details?id=com.evrano.purplecow",
					"\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u0479\ufffd \ufffd\u063a\ufffd\ufffd\ufffd\n\ufffd\ufffd\u0333\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u057c\ufffd\ufffd\ufffd\ufffd\ufffd\u01ae\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u033e\ufffd!",
					context.getPackageName(),
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
					"\ufffd\ufffd\u03b4\ufffd \u00e3\ufffd\u01b6\ufffd\ufffd",
					encoding,
					metaInfoArray
				);
		
		} catch (PackageManager.NameNotFoundException e) {
		}		
	}
	
	static public void KakaoStory() {
        
        // Values are Objects, not Strings, because imageurl holds a String array while the other
        // keys hold plain text.
        final Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);        
        urlInfoAndroid.put("title", "\ufffd\ufffd\u03b4\ufffd \u00e3\ufffd\u01b6\ufffd\ufffd");
        urlInfoAndroid.put("desc", "\ufffd\ufffd\u0333\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u01ae!\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u0330\ufffd \ufffd\u063a\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\uef2d \u01ee\ufffd\ueeb8\ufffd\ufffd\ufffd\ufffd!\n\ufffd\ufffd\ufffd\u033d\ufffd\ufffd\u03fb\u04f8\ufffd \ufffd\u01b4\u03f6\ufffd \u012b\ufffd\ufffd, \u012b\ufffd\ufffd\ufffd\ufffd \u0123\ufffd\ufffd\ufffd\ufffd \ufffd\u0532\ufffd \ufffd\ufffd\ufffd\ufffd!");
        urlInfoAndroid.put("imageurl", new String[]{"https://cdn.example/static/icon_96.png"});
        urlInfoAndroid.put("type", "website");
   		        
		final Context context = _instance._activity;
		StoryLink storyLink = StoryLink.getLink(context.getApplicationContext());
		
		boolean isAvailable = storyLink.isAvailableIntent();
		if (!isAvailable) {
			ToastMessage("\u012b\u012b\ufffd\ufffd\ufffd\ufffd\ufffd\u4e2e\ufffd\ufffd \u00e3\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd");
			return; 
		}
	
		try {
			// The context here is the MainActivity stored by Init, cast to Activity for
			// openKakaoLink; the version lookup below can fail the same way as in KakaoLink.
			storyLink.openKakaoLink((Activity) context,
						"\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u0479\ufffd \ufffd\u063a\ufffd\ufffd\ufffd\n[\ufffd\ufffd\u03b4\ufffd \u00e3\ufffd\u01b6\ufffd\ufffd] \ufffd\u0336\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03b5\ufffd, \ufffd\ufffd\u0333\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\u057c\ufffd\ufffd\ufffd\ufffd\ufffd\u01ae\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u033e\ufffd!\n\nhttp://goo.gl/CUgJBg",
						context.getPackageName(),
						context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
						"\ufffd\ufffd\u03b4\ufffd \u00e3\ufffd\u01b6\ufffd\ufffd",
						encoding,
						urlInfoAndroid);
		
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
        
	static public String ExternalStoragePath() {
		// The same fixed file name under the external storage root is returned on every call; for
		// example, a root of /storage/emulated/0 gives /storage/emulated/0/pc_capture.png.
		return Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "pc_capture.png";
	}
}
