package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's full-screen ad screen. No ad network is reachable here, so it is never
 * started; callers only compare the top activity against this class.
 */
public class AdActivity extends Activity {
}
