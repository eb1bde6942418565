/*
 * Checks that the splash screen opens the home screen after a timed delay, and that the privacy
 * link holds that timer while the privacy page is open. idleFor moves the paused main looper's
 * clock forward in steps, which pins when HomeActivity starts.
 */
package com.fenvaro.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import appconfig.AppInfo;
import photoeditor.plus.nuts.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void splashOpensHomeAfterItsDelayAndCloses() {
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // Nothing has started after 2900 ms, but after 200 ms more home has, so the delay is over
        // 2900 ms and at most 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void privacyLinkOpensThePrivacyPageAndTheSplashWaitsWhileItIsOpen() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity splash = controller.get();

        splash.findViewById(R.id.launch_privacy).performClick();
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // Looks for the privacy address anywhere in the extras' text, without depending on the
        // extra's key.
        assertTrue(privacy.getExtras().toString().contains(AppInfo.privacyUrl));

        // While the splash is stopped, ten seconds of idling must not start home.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Once resumed, home starts within three seconds.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
