package com.taldevo.nimbusnote.services;

import static co.lorretia.nimbusnote.fragment.workspace.WorkSpaceTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taldevo.nimbusnote.material.v3.activities.OlderScreensTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The priority sync of one note, which the older sync client runs from its own service.
 */
@RunWith(RobolectricTestRunner.class)
public class PrioritySyncServiceTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        OlderScreensTest.startOfflineWithOwnOlderStore();
    }

    @Test
    public void aPrioritySyncStillCountsAsRunningOnceItsServiceHasStopped() throws InterruptedException {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PrioritySyncService.class)
                .putExtra("note_global_id", "older-note-1");
        ServiceController<PrioritySyncService> service =
                Robolectric.buildService(PrioritySyncService.class, start).create().startCommand(0, 1);
        try {
            // one main-thread task at a time: the service stops itself on the sync's start, before its end is handled
            for (int i = 0; i < 1000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(10);
            }
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            // onDestroy itself: the controller's destroy would also run the sync's end, posted by then
            service.get().onDestroy();

            // the sync goes on: interruptService can still cancel it, and a second start makes no second one
            assertTrue(PrioritySyncService.isRunning());
        } finally {
            waitUntil("the sync's end", () -> !PrioritySyncService.isRunning());
        }
    }
}
