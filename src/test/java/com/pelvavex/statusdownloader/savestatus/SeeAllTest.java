/*
 * Robolectric tests for the see-all grid (SeeAllStatusActivity) and the status pager
 * (SeeDownloadActivity). setUp fills freshly reset storage with three status images, of which only
 * b.png also has a copy in the save folder, and points AppConstants at both folders. Each grid
 * test waits until the grid has an adapter and all three items before it drives long presses, taps
 * and buttons. It then checks counts, visibilities, started intents and files on disk. Several
 * steps replace the grid's adapter, so the tests wait for a new instance before checking again.
 */
package com.pelvavex.statusdownloader.savestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AppConstants;
import unnamed.RecentAdapter;
import unnamed.StatusFileHelper;
import unnamed.StatusItem;

import com.savestatus.statusdownloader.savestatus.R;

/** Jobs 16 and 17: the see-all grid with its selection, and the status pager. */
@RunWith(RobolectricTestRunner.class)
public class SeeAllTest {

    /**
     * statuses is the source folder, saves the save folder, and savedStatus the b.png in statuses
     * whose copy sits in saves.
     */
    private File statuses;
    private File saves;
    private File savedStatus;

    @Before
    public void setUp() throws Exception {
        long now = System.currentTimeMillis();
        statuses = new File(TestSupport.resetStorage(), "WhatsApp/Media/.Statuses");
        saves = new File(TestSupport.STORAGE, "Status Saver/WhatsApp");
        // The times differ (three days back, two seconds back, one second back, and the copy at
        // now), so any order by date is fixed.
        TestSupport.image(statuses, "a.png", now - 3 * 24 * 3600 * 1000L);
        savedStatus = TestSupport.image(statuses, "b.png", now - 2000);
        TestSupport.image(statuses, "c.png", now - 1000);
        TestSupport.image(saves, "b.png", now);
        AppConstants.statusFolder = "/WhatsApp/Media/.Statuses";
        AppConstants.saveFolder = "/Status Saver/WhatsApp";
    }

    /**
     * Finds an item by file name, because the order is decided by the activity. An unknown name
     * fails the test with that name as the message.
     */
    private int position(ArrayList<StatusItem> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (new File(items.get(i).getPath()).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private SeeAllStatusActivity openGrid() throws InterruptedException {
        SeeAllStatusActivity grid = Robolectric.buildActivity(SeeAllStatusActivity.class).setup().get();
        // Waits for both conditions, since an adapter can exist before all three items are listed.
        TestSupport.idleUntil(() -> grid.adapter != null && grid.items.size() == 3);
        return grid;
    }

    /** Waits for the rescan that replaces the adapter. */
    private void awaitReload(SeeAllStatusActivity grid, RecentAdapter before) throws InterruptedException {
        // Compares by identity: any new adapter instance counts as a finished reload.
        TestSupport.idleUntil(() -> grid.adapter != before);
    }

    @Test
    public void gridMarksSavedStatusesAndATapOpensThePager() throws Exception {
        SeeAllStatusActivity grid = openGrid();
        int saved = position(grid.items, "b.png");
        assertTrue(grid.items.get(saved).isSaved());
        assertFalse(grid.items.get(position(grid.items, "a.png")).isSaved());
        assertEquals(View.VISIBLE, TestSupport.item(grid.recyclerView, saved).findViewById(R.id.saved_mark).getVisibility());

        // Outside selection mode, a plain tap opens the pager for a result, with request code 500
        // and the tapped position in the extra item.
        TestSupport.item(grid.recyclerView, saved).performClick();
        ShadowActivity.IntentForResult pager = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(TestSupport.component(SeeDownloadActivity.class), pager.intent.getComponent());
        assertEquals(saved, pager.intent.getIntExtra("item", -1));
        assertEquals(500, pager.requestCode);
    }

    @Test
    public void selectionTogglesSelectsAllSharesAndSaves() throws Exception {
        SeeAllStatusActivity grid = openGrid();
        // A long press enters selection mode with that item counted. Later plain taps toggle items
        // instead of opening the pager, which the null result below confirms.
        TestSupport.item(grid.recyclerView, 0).performLongClick();
        assertEquals(View.VISIBLE, grid.selectLayout.getVisibility());
        assertEquals("1 Selected", grid.countText.getText().toString());
        TestSupport.item(grid.recyclerView, 1).performClick();
        assertEquals("2 Selected", grid.countText.getText().toString());
        assertNull(shadowOf(grid).getNextStartedActivityForResult());
        // Select all counts every item, 3 here, no matter what was toggled before.
        grid.selectAllButton.performClick();
        assertEquals("3 Selected", grid.countText.getText().toString());

        RecentAdapter before = grid.adapter;
        grid.shareButton.performClick();
        // The started activity is the chooser. The send intent it wraps carries one URI per
        // selected file.
        Intent share = shadowOf(grid).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(3, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Sharing leaves selection mode with a rescan, which shows up as an adapter swap.
        awaitReload(grid, before);

        TestSupport.item(grid.recyclerView, 0).performLongClick();
        assertEquals("1 Selected", grid.countText.getText().toString());
        grid.selectAllButton.performClick();
        before = grid.adapter;
        // Saving all three writes the two missing copies. Afterwards c.png reports isSaved and the
        // screen shows Save.....
        grid.saveButton.performClick();
        awaitReload(grid, before);
        assertTrue(new File(saves, "a.png").exists() && new File(saves, "c.png").exists());
        assertTrue(TestSupport.shows(grid.getWindow().getDecorView(), "Save...."));
        assertTrue(grid.items.get(position(grid.items, "c.png")).isSaved());

        TestSupport.item(grid.recyclerView, 0).performLongClick();
        grid.selectAllButton.performClick();
        // After the reload, selection starts fresh: one long press and select all give 3 again.
        assertEquals("3 Selected", grid.countText.getText().toString());
    }

    @Test
    public void aFailedCopyIsReportedAndAFolderGoneOrUnlistableShowsNothing() throws Exception {
        SeeAllStatusActivity grid = openGrid();
        TestSupport.item(grid.recyclerView, 0).performLongClick();
        grid.selectAllButton.performClick();
        // The first status to copy has expired from its folder; the other two still save.
        String gone = new File(grid.items.get(0).getPath()).getName();
        assertTrue(new File(statuses, gone).delete());
        RecentAdapter before = grid.adapter;
        grid.saveButton.performClick();
        awaitReload(grid, before);
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            assertTrue(name, name.equals(gone) || new File(saves, name).exists());
        }
        // One failed copy is reported as Save failed, while the other copies still land.
        assertTrue(TestSupport.shows(grid.getWindow().getDecorView(), "Save failed"));

        for (File file : saves.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(saves.delete());
        // With the save folder deleted, opening the pager at item 0 shows a toast and finishes at
        // once.
        SeeDownloadActivity pager = Robolectric.buildActivity(SeeDownloadActivity.class,
                new Intent().putExtra("item", 0)).setup().get();
        assertEquals("Status is not", ShadowToast.getTextOfLatestToast());
        assertTrue(pager.isFinishing());

        // A file where the status folder should be cannot be listed.
        assertTrue(saves.mkdirs());
        for (File file : statuses.listFiles()) {
            assertTrue(file.delete());
        }
        // File.listFiles returns null for a plain file. The grid must still end up with an adapter
        // and zero items.
        assertTrue(statuses.delete() && statuses.createNewFile());
        SeeAllStatusActivity empty = Robolectric.buildActivity(SeeAllStatusActivity.class).setup().get();
        TestSupport.idleUntil(() -> empty.adapter != null);
        assertEquals(0, empty.items.size());
    }

    @Test
    public void closeAndBackLeaveSelectionThenBackFinishesWithOk() throws Exception {
        SeeAllStatusActivity grid = openGrid();
        TestSupport.item(grid.recyclerView, 0).performLongClick();
        RecentAdapter before = grid.adapter;
        // Close hides the selection bar and rescans, and the items come back not selectable.
        grid.closeButton.performClick();
        assertEquals(View.GONE, grid.selectLayout.getVisibility());
        awaitReload(grid, before);
        assertFalse(grid.items.get(0).isSelectable());

        TestSupport.item(grid.recyclerView, 0).performLongClick();
        before = grid.adapter;
        // The first back only leaves selection mode. The second one finishes with RESULT_OK.
        grid.onBackPressed();
        assertEquals(View.GONE, grid.selectLayout.getVisibility());
        assertFalse(grid.isFinishing());
        awaitReload(grid, before);
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
    }

    @Test
    public void pagerShowsTheDateHidesDownloadForSavedAndSavesSharesAndSends() {
        // The expected positions come from listFiles order. The date check below passes only if
        // the pager lists the statuses in that same order.
        ArrayList<StatusItem> order = new ArrayList<>();
        for (File file : statuses.listFiles()) {
            order.add(new StatusItem(file.getName(), file.getAbsolutePath(), false, false, false));
        }
        int saved = position(order, "b.png");
        Intent intent = new Intent().putExtra("item", saved);
        SeeDownloadActivity pager = Robolectric.buildActivity(SeeDownloadActivity.class, intent).setup().get();
        assertEquals(saved, pager.pager.getCurrentItem());
        // The title is the status file's modification date in dd MMM yyyy form, in the default
        // locale.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date(savedStatus.lastModified())),
                pager.titleView.getText().toString());
        // b.png already has a copy in saves, so its download button is hidden.
        assertEquals(View.GONE, pager.downloadButton.getVisibility());

        int other = position(order, "a.png");
        pager.pager.setCurrentItem(other);
        assertEquals(View.VISIBLE, pager.downloadButton.getVisibility());
        // Downloading copies a.png into saves, shows Save.... and hides the button on the page
        // that is now saved.
        pager.downloadButton.performClick();
        assertTrue(new File(saves, "a.png").exists());
        assertEquals("Save....", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, pager.downloadButton.getVisibility());

        pager.shareButton.performClick();
        Intent share = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share from the pager wraps exactly one URI, the file of the current page.
        assertEquals(1, share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The send button targets one fixed package directly, without a chooser, and streams a URI
        // under StatusFileHelper.AUTHORITY.
        pager.whatsappButton.performClick();
        Intent send = shadowOf(pager).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(StatusFileHelper.AUTHORITY, stream.getAuthority());

        // Back returns RESULT_OK, the same result the grid gives.
        pager.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
    }
}
