/*
 * Scans the status folder on external storage into a three-column grid, marks each status whose
 * file name already exists in the download folder, and lets the user pick several statuses to save
 * or share. StatusLoaderTask builds the list in the background, then replaces items and installs a
 * new adapter and new click listeners. The tap handler, the long-press handler and the toolbar
 * handlers all change the shared items list and the selectedItems map, whose keys are grid
 * positions and whose values are file paths. Each handler puts a changed item back at its own
 * index, so the positions in the map keep pointing at the same files until the next reload. Save
 * hands a copy of the map to SaveStatusTask, which copies the files, resets the selection and
 * reloads.
 */
package com.pelvavex.statusdownloader.savestatus;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.savestatus.statusdownloader.savestatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.AdLoader;
import unnamed.AdSizeHelper;
import unnamed.AppConstants;
import unnamed.ItemClickSupport;
import unnamed.RecentAdapter;
import unnamed.StatusFileHelper;
import unnamed.StatusItem;

/**
 * Lists the statuses under the status folder in a three-column grid and lets the user multi-select
 * them to save or share. A long press starts selection, and a tap outside selection opens the
 * pager view.
 */
public class SeeAllStatusActivity extends AppCompatActivity {

    public RecyclerView recyclerView;

    /**
     * Grid contents in display order. An index here is both a key of selectedItems and the
     * position passed to the pager. StatusLoaderTask.onPostExecute empties this list and refills
     * it.
     */
    public ArrayList<StatusItem> items = new ArrayList<>();
    public StatusFileHelper fileHelper;

    public RecentAdapter adapter;

    public RelativeLayout selectLayout;

    public ImageView closeButton;
    public TextView countText;
    public ImageView selectAllButton;
    public ImageView saveButton;
    public ImageView shareButton;
    public ImageView drawerButton;

    /**
     * True while the grid is in multi-select. Several reset paths check it to decide whether to
     * clear each item's selectable flag.
     */
    public boolean selectionMode = false;
    public int lastPosition;

    public FrameLayout adContainer;
    public LinearLayout facebookBanner;
    /**
     * Raw map from grid position (a boxed Integer) to the absolute path of each checked status.
     * Removing with an int index autoboxes to an Integer, so it matches the keys put here.
     * Clearing the map does not uncheck the items, which is why every reset path also reloads the
     * list.
     */
    public final HashMap selectedItems = new HashMap();
    /**
     * Toggle for the select-all button. True means the next press selects all; false means the
     * next press ends selection. The icon is swapped to match.
     */
    public boolean selectAll = true;

    public AdLoader adLoader;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 500 is the one the tap handler uses to open SeeDownloadActivity, which
            // returns RESULT_OK on back. Reloading picks up statuses saved from the pager, so
            // their saved marks are current.
            if (requestCode == 500 && resultCode == RESULT_OK) {

                loadStatuses();


            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.see_all_activity);
        recyclerView = findViewById(R.id.recent_recycle);


        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        fileHelper = new StatusFileHelper(this);

        selectLayout = findViewById(R.id.select_on_layout);
        closeButton = findViewById(R.id.close_button);
        countText = findViewById(R.id.count_text);
        selectAllButton = findViewById(R.id.selelct_all_button);
        saveButton = findViewById(R.id.save_button);
        shareButton = findViewById(R.id.shareimage_button);
        drawerButton = findViewById(R.id.id_drowe_open);
        saveButton.setImageResource(R.drawable.ic_main_download);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectAll) {
                    // Clears any earlier selection before selecting all: checked items are
                    // unchecked here, so the pass below checks every selectable item.
                    if (getSelectedItems().size() != 0) {
                        getSelectedItems().clear();
                        for (int i = 0; i < items.size(); ++i) {
                            final StatusItem item = items.get(i);

                            if (item.isSelectable() && item.isChecked()) {
                                item.setChecked(false);
                                // Removing and re-inserting the same object at i leaves the order
                                // unchanged, so the other map keys still match their items.
                                // notifyDataSetChanged then redraws the whole grid.
                                items.remove(i);
                                items.add(i, item);
                                adapter.notifyDataSetChanged();
                                getSelectedItems().remove(i);
                                updateCount();
                            }

                        }
                    }

                    selectAll = false;
                    setSelectionMode(true);

                    selectAllButton.setImageResource(R.drawable.ic_main_selected_all);
                    // Only items already made selectable are checked, and the long press sets that
                    // flag on every item. Items that are not selectable are left out of the map.
                    for (int i = 0; i < items.size(); ++i) {
                        final StatusItem item = items.get(i);

                        if (item.isSelectable()) {

                            // A checked item is toggled off, every other one is checked and put in
                            // the selection map.
                            if (item.isChecked()) {
                                item.setChecked(false);
                                items.remove(i);
                                items.add(i, item);
                                adapter.notifyDataSetChanged();
                                getSelectedItems().remove(i);
                                updateCount();
                            } else {
                                // The key is the index i and the value is the path. For example,
                                // selecting all of five selectable items leaves keys 0 to 4, and
                                // the count text reads 5 Selected.
                                getSelectedItems().put(i, item.getPath());
                                item.setChecked(true);
                                lastPosition = i;
                                items.remove(i);
                                items.add(i, item);
                                adapter.notifyDataSetChanged();

                                updateCount();
                            }
                        }

                    }
                } else {
                    // A second press ends selection mode, hides the bar, empties the map and
                    // reloads, so every item is rebuilt from disk.
                    selectAll = true;
                    selectAllButton.setImageResource(R.drawable.ic_main_deselected_all);


                    if (selectionMode) {
                        for (int i = 0; i < items.size(); ++i) {
                            final StatusItem item = items.get(i);
                            item.setSelectable(false);
                        }
                        adapter.notifyDataSetChanged();
                        setSelectionMode(false);
                    }


                    selectLayout.setVisibility(View.GONE);
                    getSelectedItems().clear();
                    loadStatuses();
                }
            }
        });
        // Close ends selection in the same way as the second select-all press.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll = true;
                selectAllButton.setImageResource(R.drawable.ic_main_deselected_all);


                if (selectionMode) {
                    for (int i = 0; i < items.size(); ++i) {
                        final StatusItem item = items.get(i);
                        item.setSelectable(false);
                    }
                    adapter.notifyDataSetChanged();
                    setSelectionMode(false);
                }


                selectLayout.setVisibility(View.GONE);
                getSelectedItems().clear();
                loadStatuses();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the file list from the selection map's paths, then ends selection as
                // Close does: the map is cleared and the grid reloaded.
                ArrayList<File> files = new ArrayList<>();
                Iterator it = getSelectedItems().keySet().iterator();
                while (it.hasNext()) {
                    // The keys are boxed Integers. Parsing their text back to an int and looking
                    // up by that int re-boxes it to an equal key, so each lookup finds its path.
                    int pos = Integer.parseInt(it.next().toString());
                    files.add(new File((String) getSelectedItems().get(pos)));
                }

                // Shares the selected files as one batch through the file helper before the
                // selection is torn down.
                fileHelper.shareFiles(files, SeeAllStatusActivity.this);

                if (selectionMode) {
                    for (int i = 0; i < items.size(); ++i) {
                        final StatusItem item = items.get(i);
                        item.setSelectable(false);
                    }
                    adapter.notifyDataSetChanged();
                    setSelectionMode(false);
                }


                selectLayout.setVisibility(View.GONE);
                getSelectedItems().clear();
                loadStatuses();
                selectAll = true;
                selectAllButton.setImageResource(R.drawable.ic_main_deselected_all);

            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The UI is reset before the copy starts. The selection map is kept, because
                // SaveStatusTask copies it before the copy and clears it only in onPostExecute.
                selectLayout.setVisibility(View.GONE);
                for (int i = 0; i < items.size(); ++i) {
                    final StatusItem item = items.get(i);
                    item.setSelectable(false);
                }
                adapter.notifyDataSetChanged();
                setSelectionMode(false);
                // doInBackground ignores its File arguments and reads the selection copied in
                // onPreExecute instead.
                new SaveStatusTask().execute(new File[0]);

            }
        });


        // The adapter field is set only in the loader's onPostExecute, so it stays null until this
        // first scan finishes.
        loadStatuses();

        adLoader = new AdLoader(this);
        adContainer = findViewById(R.id.ad_view_container);
        facebookBanner = findViewById(R.id.facebook_banner);
        // The banner is sized to the screen width that getAdSize computes.
        adLoader.loadBanner(facebookBanner, adContainer, getAdSize());


        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    public void updateCount() {
        // Reads the map size, so it must run after each put or remove. For example, three entries
        // show 3 Selected.
        countText.setText(getSelectedItems().size() + " Selected");
    }

    @Override
    public void onBackPressed() {

        // While the selection bar is showing, back hides it, empties the map and reloads. Only
        // when the bar is gone does back return RESULT_OK and close the screen.
        if (selectLayout.getVisibility() != View.GONE) {
            selectLayout.setVisibility(View.GONE);
            getSelectedItems().clear();
            loadStatuses();
        } else {
            setResult(RESULT_OK, getIntent());
            finish();
        }

    }

    public void loadStatuses() {
        // Each call starts a new task. If calls overlap, each one replaces items and the adapter
        // when it finishes.
        new StatusLoaderTask().execute();
    }

    public final AdSizeHelper getAdSize() {


        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width from pixels to density-independent units. For example, 1080 px
        // at density 2.75 gives 392.7, which the cast truncates to 392.
        int adWidth = (int) (widthPixels / density);


        return AdSizeHelper.forWidth(this, adWidth);

    }

    /**
     * Scans the status and download folders in the background. On the UI thread the result then
     * replaces items, along with a new adapter and new click listeners.
     */
    public class StatusLoaderTask extends AsyncTask<Void, Void, Void> {

        /** Filled off the UI thread; items takes it over in onPostExecute. */
        private final ArrayList<StatusItem> found = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();        }

        @Override
        public Void doInBackground(Void... voids) {


            // This runs on the background thread, so it fills found and leaves items, which the
            // current adapter is bound to, for onPostExecute.
            String statusPath = Environment.getExternalStorageDirectory().toString() + AppConstants.statusFolder;
            String downloadPath = Environment.getExternalStorageDirectory().toString() + AppConstants.saveFolder;
            File dir = new File(statusPath);
            File downloadDir = new File(downloadPath);
            // Both the status folder and the download folder must exist. If either is missing,
            // found stays empty and the grid shows nothing.
            if (dir.exists() && downloadDir.exists()) {
                File[] files = StatusFileHelper.listFiles(dir);
                File[] downloadFiles = StatusFileHelper.listFiles(downloadDir);
                // names of statuses already present in the download folder
                ArrayList<String> docs = new ArrayList<>();
                for (int i = 0; i < downloadFiles.length; i++) {
                    docs.add(downloadFiles[i].getName());
                }

                for (int i = 0; i < files.length; i++) {
                    // Any name that contains .nomedia is skipped, so marker files do not appear in
                    // the grid.
                    if (!files[i].getName().contains(".nomedia")) {
                        // Files are matched by name only. For example, a.jpg present in both
                        // folders gets true as the last constructor argument; a name found only in
                        // the status folder gets false.
                        if (docs.contains(files[i].getName())) {
                            found.add(new StatusItem(files[i].getName(), files[i].getAbsolutePath(), false, false, true));
                        } else {
                            found.add(new StatusItem(files[i].getName(), files[i].getAbsolutePath(), false, false, false));
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list is emptied in place rather than reassigned, so the items reference stays
            // the same object that the handlers read.
            if (items.size() != 0) {
                items.clear();
            }
            items.addAll(found);

            // A new adapter is created on each load. The listeners below are attached again each
            // time, and they read items and adapter from the activity fields.
            adapter = new RecentAdapter(SeeAllStatusActivity.this, items, true);
            recyclerView.setAdapter(adapter);

            ItemClickSupport.attachTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    final StatusItem item = items.get(position);

                    // In selection mode a tap toggles the item. Otherwise the tap opens the pager
                    // at this position.
                    if (item.isSelectable()) {

                        if (item.isChecked()) {
                            item.setChecked(false);
                            items.remove(position);
                            items.add(position, item);
                            adapter.notifyDataSetChanged();
                            getSelectedItems().remove(position);
                            updateCount();
                        } else {
                            // The position becomes the map key. For example, tapping grid cell 4
                            // stores key 4 with that file's path, and tapping the cell again
                            // removes key 4.
                            getSelectedItems().put(position, item.getPath());
                            item.setChecked(true);
                            lastPosition = position;
                            items.remove(position);
                            items.add(position, item);
                            adapter.notifyDataSetChanged();
                            updateCount();
                        }
                    } else {
                        // Publishes the current list through a static field, then opens the pager
                        // at the tapped position. Request code 500 leads to a reload in
                        // onActivityResult.
                        AppConstants.statusItems = items;

                        Intent intent = new Intent(SeeAllStatusActivity.this, SeeDownloadActivity.class);
                        intent.putExtra("item", position);
                        startActivityForResult(intent, 500);
                    }


                }
            });

            ItemClickSupport.attachTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                    // A long press turns on selection for the whole grid. The bar appears, every
                    // item becomes selectable, and only the pressed item is checked and added to
                    // the map.
                    if (selectLayout.getVisibility() != View.VISIBLE) {
                        selectLayout.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < items.size(); ++i) {
                        final StatusItem item = items.get(i);
                        item.setSelectable(true);

                        setSelectionMode(true);

                        if (position == i) {
                            item.setChecked(true);

                            getSelectedItems().put(position, item.getPath());

                            lastPosition = position;
                            updateCount();
                        }
                    }

                    adapter.notifyDataSetChanged();

                    return true;
                }
            });

        }
    }

    /**
     * Stores the flag and returns it; the callers here ignore the return value.
     */
    public boolean setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        return selectionMode;
    }

    public void showSnackbar(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    private HashMap getSelectedItems() {
        return selectedItems;
    }

    /**
     * Copies the selected statuses into the download folder in the background. It then resets the
     * selection, reloads the grid and reports the outcome.
     */
    public class SaveStatusTask extends AsyncTask<File, Long, Boolean> {

        /** Copy of the selection map taken on the UI thread, so taps during the copy leave it be. */
        private HashMap selection;

        @Override
        public Boolean doInBackground(File... files) {

            boolean saved = true;
            // Copies every selected path into the download folder. A failure is reported once the
            // loop ends, and the remaining files are still copied.
            Iterator it = selection.keySet().iterator();
            while (it.hasNext()) {
                int pos = Integer.parseInt(it.next().toString());
                Log.e("CCCCC", (String) selection.get(pos));

                try {
                    // The destination is the download folder itself, so the helper receives a
                    // folder rather than a target file name.
                    StatusFileHelper.copyFile(
                            new File((String) selection.get(pos)),
                            new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.saveFolder));
                } catch (Exception e) {
                    e.printStackTrace();
                    saved = false;
                }
            }


            return saved;
        }

        @Override
        public void onPreExecute() {
            selection = new HashMap(getSelectedItems());
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The Save click has already turned selection mode off, so this block runs only if a
            // long press during the copy turned it back on. The map is cleared here because
            // doInBackground no longer reads it.
            if (selectionMode) {
                for (int i = 0; i < items.size(); ++i) {
                    final StatusItem item = items.get(i);
                    item.setSelectable(false);
                }
                adapter.notifyDataSetChanged();
                setSelectionMode(false);
            }


            selectLayout.setVisibility(View.GONE);
            getSelectedItems().clear();
            loadStatuses();
            selectAll = true;
            selectAllButton.setImageResource(R.drawable.ic_main_deselected_all);
            // result is true only when every copy succeeded; a single failure shows the failure
            // message.
            showSnackbar(result ? "Save...." : "Save failed");

        }


    }
}
