/*
 * Builds a statuses folder holding three PNGs, a, b and c, one second apart, plus a .nomedia file,
 * then reaches WhatsAppStatusFragment through StartActivity with write granted and the source
 * installed. The tests cover the status strip (statusItems in statusRecycler), the saved grid
 * (recentItems in recentRecycler) with its multi-selection, the auto-save and auto-delete
 * switches, see-all, and the empty layout. Saved copies go to Status Saver/WhatsApp. Many checks
 * wait with idleUntil because loading and copying finish in real time, and open() may run again
 * within a test to relaunch and reread both folders.
 */
package com.pelvavex.statusdownloader.savestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.StatusItem;
import unnamed.WhatsAppStatusFragment;

import com.savestatus.statusdownloader.savestatus.R;

/** Jobs 11 to 15: the status strip, the saved grid and its selection, auto-save and auto-delete. */
@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private File statuses;
    private File saves;
    private long now;
    private StartActivity activity;
    private WhatsAppStatusFragment fragment;

    @Before
    public void setUp() throws Exception {
        // Captured once, so every file age in a test is measured from the same instant.
        now = System.currentTimeMillis();
        statuses = new File(TestSupport.resetStorage(), "WhatsApp/Media/.Statuses");
        saves = new File(TestSupport.STORAGE, "Status Saver/WhatsApp");
        TestSupport.image(statuses, "a.png", now - 3000);
        TestSupport.image(statuses, "b.png", now - 2000);
        TestSupport.image(statuses, "c.png", now - 1000);
        // The .nomedia file sits among the statuses so that tests can show it is neither listed
        // (the strip holds 3) nor copied by auto-save.
        assertTrue(new File(statuses, ".nomedia").createNewFile());
    }

    private void open() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.installApp("com.whatsapp");
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.idle();
        fragment = (WhatsAppStatusFragment) activity.getSupportFragmentManager().findFragmentByTag("whattsapp");
        // The grid adapter is only built when saved copies exist; the auto-delete test shows it
        // null on an empty folder. Waiting for it any other time would time out.
        if (saves.list() != null && saves.list().length > 0) {
            TestSupport.idleUntil(() -> fragment.recentAdapter != null);
        }
    }

    /**
     * Looks an item up by file name, since the fragment decides the list order; a missing name
     * fails the test with that name.
     */
    private int position(ArrayList<StatusItem> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (new File(items.get(i).getPath()).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private boolean shows(String text) {
        // Searches the whole decor view, so transient messages such as a Snackbar's are found too.
        return TestSupport.shows(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void stripListsStatusesMarksSavedOnesAndATapSavesACopy() throws Exception {
        // b.png already has a copy, so it should be marked checked with its saved_mark visible.
        TestSupport.image(saves, "b.png", now);
        open();
        assertEquals(3, fragment.statusItems.size());
        int saved = position(fragment.statusItems, "b.png");
        assertTrue(fragment.statusItems.get(saved).isChecked());
        assertFalse(fragment.statusItems.get(position(fragment.statusItems, "a.png")).isChecked());
        assertEquals(View.VISIBLE, TestSupport.item(fragment.statusRecycler, saved).findViewById(R.id.saved_mark).getVisibility());

        // Tapping a.png copies it; the grid then holds 2 items, b plus the new a.
        TestSupport.item(fragment.statusRecycler, position(fragment.statusItems, "a.png")).performClick();
        TestSupport.idleUntil(() -> new File(saves, "a.png").exists() && fragment.recentItems.size() == 2);
        TestSupport.idleUntil(() -> shows("Save...."));

        // Tapping an item that is already saved shows a different message instead.
        TestSupport.item(fragment.statusRecycler, position(fragment.statusItems, "b.png")).performClick();
        TestSupport.idleUntil(() -> shows("All ready Save Status...."));
    }

    @Test
    public void savedGridIsNewestFirstAndATapOpensFullScreenThenReloads() throws Exception {
        // Ages of one day and zero: the grid is newest first by modification time, so new.png
        // comes first.
        File old = TestSupport.image(saves, "old.png", now - DAY);
        File recent = TestSupport.image(saves, "new.png", now);
        open();
        assertEquals(recent.getAbsolutePath(), fragment.recentItems.get(0).getPath());
        assertEquals(old.getAbsolutePath(), fragment.recentItems.get(1).getPath());

        // The tap starts FullScreenActivity for a result, with the file's absolute path in the
        // "path" extra.
        TestSupport.item(fragment.recentRecycler, 0).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent full = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TestSupport.component(FullScreenActivity.class), full.getComponent());
        assertEquals(recent.getAbsolutePath(), full.getStringExtra("path"));

        // Built from that intent; its back button sets RESULT_OK and finishes.
        Activity screen = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        screen.findViewById(R.id.back_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // One copy is removed on disk, then the fragment is handed the OK result, after which it
        // reloads and the grid drops to 1 item.
        assertTrue(old.delete());
        shadowOf(activity).receiveResult(full, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> fragment.recentItems.size() == 1);
    }

    @Test
    public void selectionTogglesSelectsAllSharesClosesAndDeletes() throws Exception {
        // Ages of 3, 2 and 1 seconds give a newest-first order of 3.png, 2.png, 1.png at positions
        // 0, 1 and 2.
        File first = TestSupport.image(saves, "1.png", now - 3000);
        File second = TestSupport.image(saves, "2.png", now - 2000);
        File third = TestSupport.image(saves, "3.png", now - 1000);
        open();
        // A long click enters selection mode with that item selected.
        assertTrue(TestSupport.item(fragment.recentRecycler, 0).performLongClick());
        assertEquals(View.VISIBLE, fragment.selectLayout.getVisibility());
        assertEquals("1 Selected", fragment.countText.getText().toString());
        // In selection mode a plain tap toggles the item: the count goes to 2, then back to 1.
        TestSupport.item(fragment.recentRecycler, 1).performClick();
        assertEquals("2 Selected", fragment.countText.getText().toString());
        TestSupport.item(fragment.recentRecycler, 1).performClick();
        assertEquals("1 Selected", fragment.countText.getText().toString());
        fragment.selectAllImage.performClick();
        assertEquals("3 Selected", fragment.countText.getText().toString());

        // Closing ends selection and reloads the grid, leaving no item selectable.
        fragment.close.performClick();
        TestSupport.idleUntil(() -> fragment.recentItems.size() == 3);
        assertFalse(fragment.recentItems.get(0).isSelectable());

        TestSupport.item(fragment.recentRecycler, 0).performLongClick();
        fragment.selectAllImage.performClick();
        assertEquals("3 Selected", fragment.countText.getText().toString());
        // The started intent wraps an ACTION_SEND_MULTIPLE carrying all 3 URIs, and sharing also
        // hides the selection layout.
        fragment.shareImage.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(View.GONE, fragment.selectLayout.getVisibility());

        // Position 1 is 2.png by the newest-first order, so the delete below removes only that
        // file.
        TestSupport.item(fragment.recentRecycler, 1).performLongClick();
        assertEquals("1 Selected", fragment.countText.getText().toString());
        fragment.deleteImage.performClick();
        TestSupport.idle();
        assertTrue(third.exists());
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertTrue(shows("Delete..."));
    }

    @Test
    public void autoSaveCopiesEveryStatus() throws Exception {
        open();
        // The copies are checked right after the switch, with no idling, so auto-save copies all
        // three images during the switch change; .nomedia is skipped.
        fragment.switchCompat.setChecked(true);
        assertEquals("on", Preference.getAutoSave());
        assertTrue(new File(saves, "a.png").exists() && new File(saves, "b.png").exists() && new File(saves, "c.png").exists());
        assertFalse(new File(saves, ".nomedia").exists());
    }

    @Test
    public void autoDeleteRemovesOnlyCopiesOlderThanFifteenDays() throws Exception {
        open();
        // No saved copies exist yet, so no grid adapter has been built.
        assertNull(fragment.recentAdapter);
        fragment.switchCompat_delete.setChecked(true);

        // Ages of 20, 10 and 0 days around the 15-day cutoff.
        File old = TestSupport.image(saves, "old.png", now - 20 * DAY);
        File mid = TestSupport.image(saves, "mid.png", now - 10 * DAY);
        File today = TestSupport.image(saves, "today.png", now);
        // Switching off and on again reruns the sweep now that files exist: the 20-day copy goes,
        // while the 10-day and today copies stay.
        fragment.switchCompat_delete.setChecked(false);
        fragment.switchCompat_delete.setChecked(true);
        assertFalse(old.exists());
        assertTrue(mid.exists());
        assertTrue(today.exists());

        // Copies the grid already lists are not bound again once they are deleted.
        fragment.switchCompat_delete.setChecked(false);
        // Recreates the 20-day copy and adds a 16-day one, giving four copies with the sweep off.
        TestSupport.image(saves, "old.png", now - 20 * DAY);
        File older = TestSupport.image(saves, "older.png", now - 16 * DAY);
        open();
        assertEquals(4, fragment.recentItems.size());
        // Keeps the current adapter so the rebuild that follows the sweep can be told apart by a
        // new adapter object.
        Object listed = fragment.recentAdapter;
        fragment.switchCompat_delete.setChecked(true);
        TestSupport.idleUntil(() -> fragment.recentAdapter != listed);
        TestSupport.idle();
        assertFalse(old.exists());
        assertFalse(older.exists());
        // Two copies remain; position throws if either expected name is missing.
        assertEquals(2, fragment.recentItems.size());
        position(fragment.recentItems, "mid.png");
        position(fragment.recentItems, "today.png");
        // A fresh launch lists the same two copies from disk.
        open();
        assertEquals(2, fragment.recentItems.size());
    }

    @Test
    public void seeAllOpensTheSeeAllScreen() throws Exception {
        open();
        // See-all starts SeeAllStatusActivity for a result.
        fragment.seeAll.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TestSupport.component(SeeAllStatusActivity.class), started.intent.getComponent());
    }

    @Test
    public void missingFoldersShowTheEmptyLayout() throws Exception {
        // Removes every file, .nomedia included, so the folder itself can then be deleted.
        for (File file : statuses.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(statuses.delete());
        open();
        assertEquals(View.VISIBLE, fragment.noData.getVisibility());
        assertEquals(View.GONE, fragment.viewAllOpen.getVisibility());
        assertEquals(0, fragment.statusItems.size());
    }
}
