/*
 * Wraps FlurryAgent in static calls: Start opens a session for an activity, Stop ends it, and the
 * Track methods in between log a named event with one or two string parameters.
 */
package com.evrano;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    public static void Start(Activity activity) {
        FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
    }

    public static void Stop(Activity activity) { 
        FlurryAgent.onEndSession(activity);
    }

    public static void Track1(String EventName, String Param0Name, String Param0) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Param0Name, Param0);
        FlurryAgent.logEvent(EventName, params);
    }
    
    public static void Track2(String EventName, String Param0Name, String Param0, String Param1Name, String Param1) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(Param0Name, Param0);
        // If both parameter names are equal, the second value replaces the first, so only one
        // parameter is logged.
        params.put(Param1Name, Param1);
        FlurryAgent.logEvent(EventName, params);
    }
}
