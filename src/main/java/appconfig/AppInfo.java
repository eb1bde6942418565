package appconfig;

import android.app.Activity;

import adcallback.AdCallback;
import prompt.PromptCallback;

/**
 * App-wide facts for the shell: the privacy page's address and the ad gate that runs before an
 * action. The ad library here is a stand-in that serves no interstitial, so the gate calls back at
 * once and returns true (it has taken over the action).
 */
public class AppInfo {

    public static String privacyUrl = "https://privacy.example/policy.html";

    public static boolean showAdThen(Activity activity, PromptCallback callback) {
        callback.onAccepted();
        return true;
    }

    public static boolean showAdThen(Activity activity, AdCallback callback) {
        callback.onProceed();
        return true;
    }
}
