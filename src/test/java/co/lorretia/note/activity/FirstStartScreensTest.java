/*
 * Starts MainActivity offline twice in each test and checks which first-start screen appears: the
 * tutorial overlay, found as the next started activity, or the what's-new dialog, found by its
 * fragment tag. Marking the tutorial as seen before starting turns the first start into the
 * what's-new case. The second start checks that neither screen comes back once shown.
 */
package co.lorretia.note.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import co.lorretia.nimbusnote.activities.TutorialTransparentActivity;
import co.lorretia.note.fragment.settings.SettingsScreens;
import co.lorretia.note.utils.AppConf;

import com.bvblogic.nimbusnote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The tutorial on the very first start, the what's-new pages once for a user who had seen the
 * tutorial in an earlier version; neither after that.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartScreensTest {

    @Before
    public void setUp() {
        // Each test begins from an offline account.
        SettingsScreens.startOffline();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // Idles so work posted during start has run before the checks.
        SettingsScreens.idle();
        return main;
    }

    private static boolean whatsNewShown(MainActivity main) {
        // Looks the dialog up by tag in the platform fragment manager, not the support one.
        return main.getFragmentManager().findFragmentByTag("WhatNewsDialog") != null;
    }

    @Test
    public void theTutorialShowsOnTheFirstStartOnly() {
        MainActivity main = start();
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialTransparentActivity.class.getName(), tutorial.getComponent().getClassName());

        Activity overlay = Robolectric.buildActivity(TutorialTransparentActivity.class, tutorial).setup().get();
        SettingsScreens.idle();
        // One "got it" tap per slide; after the fourth the overlay is expected to be finishing.
        for (int slide = 0; slide < 4; slide++) {
            overlay.findViewById(R.id.btn_got_it).performClick();
            SettingsScreens.idle();
        }
        assertTrue(overlay.isFinishing());

        MainActivity again = start();
        Intent next = shadowOf(again).getNextStartedActivity();
        // No started activity at all also counts as no tutorial.
        assertTrue(next == null || !TutorialTransparentActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(!whatsNewShown(again));
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpgrade() {
        // Marks the tutorial as already seen, so the first start shows what's-new instead.
        AppConf.get().setNimbusNoteTutorialShowed(true);
        MainActivity main = start();
        assertTrue(whatsNewShown(main));
        // With what's-new shown, no tutorial activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        MainActivity again = start();
        assertTrue(!whatsNewShown(again));
    }
}
