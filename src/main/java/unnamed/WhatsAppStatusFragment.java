/*
 * Shows two lists of status media: a horizontal strip of the files in the status folder, each
 * flagged by whether a file of the same name is already in the save folder, and a three-column
 * grid of the save folder's files, newest first. Tapping a strip item copies it into the save
 * folder on a background task, after which both lists are rebuilt. Tapping a grid item opens it
 * full screen, sometimes behind an interstitial ad, and a long press starts multi-select for
 * sharing or deleting. Grid selection lives in selectedItems, shared by the grid handlers and the
 * selection-bar buttons taken from the host activity. Drawer switches store auto-save and
 * auto-delete through Preference, and the visible flag gates every ad show.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.savestatus.statusdownloader.savestatus.R;
import com.pelvavex.statusdownloader.savestatus.FullScreenActivity;
import com.pelvavex.statusdownloader.savestatus.Preference;
import com.pelvavex.statusdownloader.savestatus.SeeAllStatusActivity;
import com.pelvavex.statusdownloader.savestatus.SplshActivity;
import com.pelvavex.statusdownloader.savestatus.StartActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * Must be hosted by StartActivity, because onCreateView casts getActivity() to it for
 * navHeaderView and closeDrawer and looks up the selection bar views in its layout.
 */
public class WhatsAppStatusFragment extends Fragment {

    public RecyclerView recentRecycler, statusRecycler;
    public TextView seeAll;
    public RecentAdapter recentAdapter;
    public StatusAdapter statusAdapter;
    /**
     * recentItems backs the grid of saved files through recentAdapter, while statusItems backs the
     * strip of status-folder files through statusAdapter.
     */
    public ArrayList<StatusItem> recentItems = new ArrayList<>();
    public ArrayList<StatusItem> statusItems = new ArrayList<>();
    /**
     * True while grid items are selectable; set by a long press or the first select-all tap, and
     * cleared by Close, Share, Delete and the second select-all tap.
     */
    private boolean selectionMode = false;
    public Dialog loadingDialog;
    public String savePath;
    public Interstitial appnextInterstitial;
    public StartAppAd startAppAd;
    public InterstitialAd interstitialAd;
    public RelativeLayout selectLayout;
    public ImageView close, shareImage, deleteImage, selectAllImage;
    public TextView countText;
    public StatusFileHelper statusFileHelper;
    public LinearLayout noData, viewAllOpen;


    public SwitchCompat switchCompat, switchCompat_delete;
    private int selectedIndex;
    public ArrayList<String> selectedItemPaths = new ArrayList<>();
    /**
     * Raw map from grid position (Integer) to file path; its size feeds the count label, and Share
     * and Delete read their paths from it. Keys are positions in recentItems, so every action that
     * reloads the grid also clears this map.
     */
    private final HashMap selectedItems = new HashMap<>();
    /**
     * True means the next select-all tap selects every selectable item; false means the next tap
     * leaves selection mode.
     */
    public boolean selectAllFlag = true;
    /**
     * Filled by RecentFilesTask on its background thread and read back in its onPostExecute on the
     * UI thread.
     */
    public ArrayList<File> recentFiles = new ArrayList<>();
    public ProgressDialog progressDialog;
    /**
     * True between onStart/onResume and onPause/onStop; the ad show methods check it so that no
     * interstitial is shown while the fragment is not in the foreground.
     */
    public boolean visible = true;
    public int adClick = -1;

    /**
     * Each lifecycle callback below sets visible to match the state it enters and dismisses
     * loadingDialog if it is showing, so the dialog never outlives the visible fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Shows the loaded interstitial and opens the intent once it is dismissed (after starting a
     * fresh load for the next tap) or fails. If no ad is loaded or the fragment is hidden, it
     * starts a new load and opens the intent at once.
     */
    public void showFacebookAd(final Intent intent) {
        try {

            // interstitialAd stays null when loadFacebookAd never ran (no network, or a null or
            // "NA" ID); the resulting exception lands in the catch below, which opens the intent
            // directly.
            if (interstitialAd.isAdLoaded() && visible) {
                interstitialAd.show();

                interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        openAfterAd(intent);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {


                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        loadFacebookAd();
                        openAfterAd(intent);
                    }
                });
            } else {

                loadFacebookAd();
                openAfterAd(intent);
            }
        } catch (final Exception e) {
            openAfterAd(intent);
            e.printStackTrace();
        }
    }

    /**
     * Deletes files in the save folder whose last-modified day is more than 15 days ago. It
     * does nothing unless both the status and save folders exist.
     */
    public void cleanOldFiles() {

        String statusPath = Environment.getExternalStorageDirectory().toString() + AppConstants.statusFolder;
        String saveStatusPath = Environment.getExternalStorageDirectory().toString() + AppConstants.saveFolder;
        File statusDir = new File(statusPath);
        File saveStatusDir = new File(saveStatusPath);
        if (statusDir.exists() && saveStatusDir.exists()) {
            // Both listings are taken only after checking that both folders exist, so a missing
            // folder leaves the save folder untouched.
            File[] statusFiles = StatusFileHelper.listFiles(statusDir);
            File[] saveStatusFiles = StatusFileHelper.listFiles(saveStatusDir);
            for (int i = 0; i < saveStatusFiles.length; i++) {

                // Formatting the last-modified time as yyyyMMdd lets two days be compared as plain
                // numbers, because digits run from year down to day.
                Date d = new Date(saveStatusFiles[i].lastModified());

                SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
                String lastModified = format1.format(d);
                // The comparison is strict: a file last modified 16 days ago gives a number below
                // the cutoff for 15 days ago and is removed, while one modified exactly 15 days
                // ago equals the cutoff and is kept.
                if(Long.parseLong(getDateString(-15))>Long.parseLong(lastModified)){
                    // Removal goes first through StatusFileRemover, then through File.delete on
                    // the same file.
                    new StatusFileRemover(saveStatusFiles[i]).remove();
                    saveStatusFiles[i].delete();
                }

            }
        }
    }

    /**
     * Shifts today by nDays in the default calendar and time zone and formats the result as
     * yyyyMMdd; negative values go back in time, and adding to DAY_OF_YEAR rolls over month and
     * year ends, so -15 taken early in a month lands in the previous month.
     */
    public static String getDateString(int nDays) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        cal.add(Calendar.DAY_OF_YEAR, nDays);
        return sdf.format(new Date(cal.getTimeInMillis()));
    }

    /**
     * Copies every status-folder file whose name does not contain ".nomedia" into the save folder,
     * on the calling thread, and sets the empty and view-all layouts as loadStatusList does. It
     * empties statusItems without refilling it, so a loadStatusList call must follow: the switch
     * listener calls it next, and the start-up call in onCreateView is followed by the load at the
     * end of that method.
     */
    public void copyStatusesToSaveDir() {
        if (statusItems.size() != 0) {
            statusItems.clear();
        }
        String statusPath = Environment.getExternalStorageDirectory().toString() + AppConstants.statusFolder;
        String saveStatusPath = Environment.getExternalStorageDirectory().toString() + AppConstants.saveFolder;
        File statusDir = new File(statusPath);
        File saveStatusDir = new File(saveStatusPath);
        if (statusDir.exists() && saveStatusDir.exists()) {

            viewAllOpen.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            File[] statusFiles = StatusFileHelper.listFiles(statusDir);
            File[] saveStatusFiles = StatusFileHelper.listFiles(saveStatusDir);

            ArrayList<String> savedFilenames = new ArrayList<>();
            for (int i = 0; i < saveStatusFiles.length; i++) {

                savedFilenames.add(saveStatusFiles[i].getName());

            }

            // An empty status folder or an empty save folder shows the empty layout while view-all
            // stays visible.
            if (statusFiles.length == 0) {

                noData.setVisibility(View.VISIBLE);
            }
            if (saveStatusFiles.length == 0) {

                noData.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < statusFiles.length; i++) {
                if (!statusFiles[i].getName().contains(".nomedia")) {

                    try {
                        // A failed copy is only logged, and the loop goes on with the next file.
                        StatusFileHelper.copyFile(new File(statusFiles[i].getAbsolutePath()),

                                new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.saveFolder));

                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }



            }

        }else {

            // A missing status or save folder hides view-all and shows the empty layout, and
            // nothing is copied.
            viewAllOpen.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the number of entries in selectedItems, so three selected paths read "3 Selected".
     */
    public void updateSelectedCount() {
        countText.setText(selectedItems.size() + " Selected");
    }

    public void loadRecentFiles() {
        // Each call starts a new task; tasks started with execute() run one after another on
        // AsyncTask's serial executor, so overlapping reloads finish in the order they were
        // started.
        new RecentFilesTask().execute();
    }

    /**
     * Rebuilds statusItems from the status folder, passing true as the third StatusItem argument
     * when a file of the same name already exists in the save folder and false otherwise, then
     * installs a fresh StatusAdapter.
     */
    public void loadStatusList() {
        if (statusItems.size() != 0) {
            statusItems.clear();
        }
        String statusPath = Environment.getExternalStorageDirectory().toString() + AppConstants.statusFolder;
        String saveStatusPath = Environment.getExternalStorageDirectory().toString() + AppConstants.saveFolder;
        File statusDir = new File(statusPath);
        File saveStatusDir = new File(saveStatusPath);
        if (statusDir.exists() && saveStatusDir.exists()) {

            viewAllOpen.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            File[] statusFiles = StatusFileHelper.listFiles(statusDir);
            File[] saveStatusFiles = StatusFileHelper.listFiles(saveStatusDir);

            ArrayList<String> savedFilenames = new ArrayList<>();
            for (int i = 0; i < saveStatusFiles.length; i++) {

                savedFilenames.add(saveStatusFiles[i].getName());

            }

            if (statusFiles.length == 0) {

                noData.setVisibility(View.VISIBLE);
            }
            // An empty save folder turns both drawer switches off and stores "off" for both
            // settings. If a switch was on, setChecked(false) also runs its change listener, which
            // stores "off" again (and for auto-save closes the drawer).
            if (saveStatusFiles.length == 0) {

                noData.setVisibility(View.VISIBLE);
                switchCompat.setChecked(false);
                switchCompat_delete.setChecked(false);
                Preference.setAutoDelete("off");
                Preference.setAutoSave("off");
            }
            for (int i = 0; i < statusFiles.length; i++) {
                // Any name containing ".nomedia" is left out, so the folder's marker file never
                // appears in the strip.
                if (!statusFiles[i].getName().contains(".nomedia")) {

                    // Saved state is decided by file name alone, so a saved copy counts only if it
                    // keeps the status file's name.
                    if (savedFilenames.contains(statusFiles[i].getName())) {

                        statusItems.add(new StatusItem(statusFiles[i].getName(), statusFiles[i].getAbsolutePath(), true, false, false));


                    }


                    else {

                        statusItems.add(new StatusItem(statusFiles[i].getName(), statusFiles[i].getAbsolutePath(), false, false, false));
                    }


                }

            }

        }
        else {

            viewAllOpen.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        }
        // The adapter is replaced even when the folders are missing, so the strip then shows an
        // empty list instead of stale items.
        statusAdapter = new StatusAdapter(getContext(), statusItems);
        statusRecycler.setAdapter(statusAdapter);
    }

    public boolean isNetworkAvailable() {
        // Requires an attached activity; a null active network means no connection and gives
        // false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    }

    /**
     * Creates a new ad object on every call, replacing the previous one. The request is sent only
     * when getAdUnitId() returns something other than "NA".
     */
    public void loadStartAppAd() {

        // The request is built before the unit ID is known and is used only if the ID check below
        // passes.
        AdRequest adRequest = new AdRequest.Builder().build();


        startAppAd = new StartAppAd(getActivity());
        startAppAd.setAdListener(new StartAppListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });

        startAppAd.setAdUnitId(SplshActivity.admobInterstitialId);
        if (!startAppAd.getAdUnitId().equals("NA")) {
            startAppAd.loadAd(adRequest);

        }
    }


    /**
     * Replaces appnextInterstitial with a new object on each call and loads it only when the
     * placement ID is not "NA". The loaded callback does nothing; launchAppnextAd polls isAdLoaded
     * instead.
     */
    public void loadAppnextAd() {
        appnextInterstitial = new Interstitial(getActivity(), SplshActivity.appnextInterstitialId);
        if (!appnextInterstitial.getPlacementID().equals("NA")) {
            appnextInterstitial.loadAd();
            appnextInterstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String s) {

                }
            });
        }
    }

    /**
     * Replaces interstitialAd with a new object on each call and loads it only when the placement
     * ID is not "NA"; readiness is checked with isAdLoaded in showFacebookAd.
     */
    public void loadFacebookAd() {
        interstitialAd = new InterstitialAd(getActivity(), SplshActivity.fbInterstitialId);
        if (!interstitialAd.getPlacementId().equals("NA")) {
            interstitialAd.loadAd();
            interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_whatssapp, container, false);
        recentRecycler = rootView.findViewById(R.id.recent_recycle);
        statusRecycler = rootView.findViewById(R.id.status_recycle);
        seeAll = rootView.findViewById(R.id.see_all_button);
        noData = rootView.findViewById(R.id.empty_layout);
        viewAllOpen = rootView.findViewById(R.id.view_all_open);

        //recent grid layout
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        recentRecycler.setLayoutManager(gridLayoutManager);

        statusFileHelper = new StatusFileHelper(getContext());
        // The selection bar views are looked up in the activity rather than in rootView, so the
        // host's layout must already be set and contain them before this view is created.
        selectLayout = getActivity().findViewById(R.id.select_on_layout1);
        close = getActivity().findViewById(R.id.close_button1);
        countText = getActivity().findViewById(R.id.count_text1);
        selectAllImage = getActivity().findViewById(R.id.selelct_all_button1);
        deleteImage = getActivity().findViewById(R.id.save_button1);
        // The host title text picks which package to launch: each of the three exact titles maps
        // to one package, a missing package shows a toast, and any other title does nothing.
        getActivity().findViewById(R.id.whatts_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (StartActivity.titleText.getText().toString().equals("Status Saver")) {

                    if (isAppInstalled("com.whatsapp")) {
                        Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                        startActivity(launchIntent);
                    } else {

                        Toast.makeText(getContext(), "App is Not install", Toast.LENGTH_SHORT).show();
                    }


                } else if (StartActivity.titleText.getText().toString().equals("BG WhatsApp")) {

                    if (isAppInstalled("com.whatsapp.w4b")) {
                        Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
                        startActivity(launchIntent);
                    } else {

                        Toast.makeText(getContext(), "App is Not install", Toast.LENGTH_SHORT).show();
                    }

                } else if (StartActivity.titleText.getText().toString().equals("GB WhatsApp")) {

                    if (isAppInstalled("com.whats.ntapp")) {
                        Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.whats.ntapp");
                        startActivity(launchIntent);
                    } else {

                        Toast.makeText(getContext(), "App is Not install", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });


        // The switches live in StartActivity's drawer header view.
        switchCompat = ((StartActivity) getActivity()).navHeaderView.findViewById(R.id.switchCompat);
        switchCompat_delete = ((StartActivity) getActivity()).navHeaderView.findViewById(R.id.switchCompat_delete);


        // This runs before the change listener is attached, so setChecked here does not trigger
        // the listener; the copy for a stored "on" is done directly instead.
        if (Preference.getAutoSave().equals("on")) {
            switchCompat.setChecked(true);
            copyStatusesToSaveDir();
        } else {
            switchCompat.setChecked(false);
        }
        // Turning auto-save on stores "on", copies every status file, then rebuilds both lists;
        // turning it off only stores "off". The drawer closes first in both cases.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((StartActivity) getActivity()).closeDrawer();
                if (b) {
                    Preference.setAutoSave("on");
                    copyStatusesToSaveDir();
                    loadStatusList();
                    loadRecentFiles();

                } else {
                    Preference.setAutoSave("off");
                }
            }
        });
        // A stored "on" cleans old files once whenever the view is created, before the listener
        // below is attached.
        if (Preference.getAutoDelete().equals("on")) {
            switchCompat_delete.setChecked(true);
            cleanOldFiles();

        } else {
            switchCompat_delete.setChecked(false);
        }
        // Turning auto-delete on stores "on", deletes old saved files, then refreshes and rebuilds
        // both lists; turning it off only stores "off".
        switchCompat_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Preference.setAutoDelete("on");
                    cleanOldFiles();
                    if (recentAdapter != null) {
                        recentAdapter.refresh();
                    }
                    loadStatusList();
                    loadRecentFiles();

                } else {
                    Preference.setAutoDelete("off");

                }
                ((StartActivity) getActivity()).closeDrawer();
            }
        });
        shareImage = getActivity().findViewById(R.id.shareimage_button1);
        selectAllImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // First tap: any current selection is undone, then every selectable item is
                // checked. Example: with four items after a long press on item 2, the clearing
                // loop unchecks item 2, and the second loop checks items 0 to 3, leaving keys 0 to
                // 3 and "4 Selected". Before any long press no item is selectable, so nothing is
                // checked.
                if (selectAllFlag) {


                    if (selectedItems.size() != 0) {
                        selectedItems.clear();

                        for (int i = 0; i < recentItems.size(); i++) {

                            StatusItem item = recentItems.get(i);

                            if (item.isSelectable()) {
                                if (item.isChecked()) {
                                    item.setChecked(false);
                                    // Removing and re-adding the same object at index i leaves
                                    // order and size unchanged; the only change is the item's
                                    // checked flag, shown by refresh().
                                    recentItems.remove(i);
                                    recentItems.add(i, item);
                                    recentAdapter.refresh();
                                    selectedItems.remove(i);
                                    updateSelectedCount();
                                }


                            }


                        }
                    }


                    selectAllFlag = false;
                    selectionMode = true;

                    selectAllImage.setImageResource(R.drawable.ic_main_selected_all);

                    // After the clearing step every selectable item is unchecked, so this toggle
                    // loop checks each one and records its path under its position.
                    for (int i = 0; i < recentItems.size(); i++) {

                        StatusItem item = recentItems.get(i);

                        if (item.isSelectable()) {
                            if (item.isChecked()) {
                                item.setChecked(false);
                                recentItems.remove(i);
                                recentItems.add(i, item);
                                recentAdapter.refresh();
                                selectedItems.remove(i);
                                updateSelectedCount();
                            }
                            else {
                                selectedItems.put(i, item.getPath());
                                item.setChecked(true);
                                selectedIndex = i;
                                recentItems.remove(i);
                                recentItems.add(i, item);
                                recentAdapter.refresh();
                                updateSelectedCount();
                            }


                        }


                    }
                } else {

                    // Second tap leaves selection mode. Items are not unchecked one by one here
                    // because recentItems is emptied and reloaded, and the reload builds unchecked
                    // items.
                    selectAllImage.setImageResource(R.drawable.ic_main_deselected_all);
                    selectAllFlag = true;
                    if (selectionMode) {
                        for (int i = 0; i < recentItems.size(); i++) {
                            StatusItem item = recentItems.get(i);
                            item.setSelectable(false);
                        }
                        recentAdapter.refresh();
                        selectionMode = false;
                    }


                    selectLayout.setVisibility(View.GONE);
                    selectedItemPaths.clear();
                    selectedItems.clear();
                    recentItems.clear();
                    recentAdapter.refresh();
                    loadRecentFiles();
                    loadStatusList();
                }


            }
        });
        // Close does the same as the second select-all tap: selection off, bar hidden, selection
        // cleared, both lists reloaded.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectAllImage.setImageResource(R.drawable.ic_main_deselected_all);
                selectAllFlag = true;

                if (selectionMode) {
                    for (int i = 0; i < recentItems.size(); i++) {
                        StatusItem item = recentItems.get(i);
                        item.setSelectable(false);
                    }
                    recentAdapter.refresh();
                    selectionMode = false;
                }


                selectLayout.setVisibility(View.GONE);
                selectedItemPaths.clear();
                selectedItems.clear();
                recentItems.clear();
                recentAdapter.refresh();
                loadRecentFiles();
                loadStatusList();
            }
        });

        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<File> files = new ArrayList<>();
                for (Object key : selectedItems.keySet()) {

                    // Keys are Integer positions, so the toString and parseInt round trip yields
                    // the same key for the lookup.
                    files.add(new File((String) selectedItems.get(Integer.parseInt(key.toString()))));

                }
                statusFileHelper.shareFiles(files, getContext());

                // Sharing ends selection mode as Close does: no item checked, the selection
                // cleared, and select-all ready to select all again.
                if (selectionMode) {
                    for (int i = 0; i < recentItems.size(); i++) {
                        StatusItem item = recentItems.get(i);
                        item.setSelectable(false);
                        item.setChecked(false);
                    }
                    recentAdapter.refresh();
                    selectionMode = false;
                }


                selectLayout.setVisibility(View.GONE);
                selectedItemPaths.clear();
                selectedItems.clear();
                selectAllImage.setImageResource(R.drawable.ic_main_deselected_all);
                selectAllFlag = true;

            }
        });


        //interstitialAd start

        if (isNetworkAvailable()) {

            if (SplshActivity.admobInterstitialId != null && !SplshActivity.admobInterstitialId.equals("NA")) {
                loadStartAppAd();
            }
            if (SplshActivity.fbInterstitialId != null && !SplshActivity.fbInterstitialId.equals("NA")) {
                loadFacebookAd();
            }

            if (SplshActivity.appnextInterstitialId != null && !SplshActivity.appnextInterstitialId.equals("NA")) {
                loadAppnextAd();
            }

        }


        // Deletes the selected files, each through StatusFileRemover and then File.delete.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Items lose their selectable flag before the files are deleted, so the grid stops
                // taking selection taps at once.
                selectLayout.setVisibility(View.GONE);

                for (int i = 0; i < recentItems.size(); i++) {
                    StatusItem item = recentItems.get(i);
                    item.setSelectable(false);
                }
                recentAdapter.refresh();
                selectionMode = false;
                for (Object key : selectedItems.keySet()) {


                    // A failure on one path is logged and the loop goes on with the remaining
                    // selected paths.
                    try {
                        File file = new File((String) selectedItems.get(Integer.parseInt(key.toString())));
                        new StatusFileRemover(file).remove();
                        file.delete();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The selection is cleared and both lists are rebuilt from disk, so the strip's
                // saved marks also follow the deletion.
                selectLayout.setVisibility(View.GONE);
                selectedItemPaths.clear();
                selectedItems.clear();
                recentItems.clear();
                recentAdapter.refresh();
                selectAllImage.setImageResource(R.drawable.ic_main_deselected_all);
                selectAllFlag = true;
                loadRecentFiles();
                loadStatusList();

                showSnackbar("Delete...");
                Random r = new Random();
                // nextInt(3) gives 0, 1 or 2, so in about one delete out of three a non-cancelable
                // dialog shows for 2000 ms, followed by an ad when Preference.adsEnabled is set.
                // Any exception in the delayed step, such as one from a detached fragment, is
                // ignored.
                final int randomNumber = r.nextInt(3);
                Log.d("KKKK", randomNumber + "");
                if (randomNumber == 1) {
                final ProgressDialog dialog = new ProgressDialog(getContext());
                dialog.setMessage("Showing Ad....");
                dialog.setCancelable(false);
                dialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            if (Preference.adsEnabled) {
                                AdManager.getInstance().showAd(getContext());
                            }
                        } catch (Exception e) {

                        }
                    }
                },2000);
                }
            }
        });
        // The strip scrolls horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        statusRecycler.setLayoutManager(layoutManager);
        // Initial load of both lists, after every handler and switch above is set up.
        loadRecentFiles();
        loadStatusList();

        ItemClickSupport.attachTo(statusRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View view) {

                // A checked strip item is one already present in the save folder, so only a
                // message is shown and nothing is copied.
                if (statusItems.get(i).isChecked()) {
                    showSnackbar("All ready Save Status....");

                } else {

                    // The path is handed to SaveStatusTask, so a second tap cannot change the file
                    // that this one copies.
                    savePath = statusItems.get(i).getPath();
                    new SaveStatusTask().execute(new File(savePath));
                    showSnackbar("Save....");
                }

            }
        });


        // Opened with request code 1 so that onActivityResult reloads both lists when the activity
        // returns RESULT_OK.
        seeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), SeeAllStatusActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        return rootView;
    }


    public void showSnackbar(String msg) {
        // Anchored to the activity's content view, so it needs an attached activity.
        Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }




    /**
     * Shows the loaded ad, then on close loads a new one for the next tap and opens the intent; an
     * ad error also opens it. Unlike the other two show methods, an unloaded ad opens the intent
     * without starting a new load.
     */
    private void launchAppnextAd(final Intent intent) {
        try {

            // A null appnextInterstitial (never loaded) throws here, and the catch opens the
            // intent directly.
            if (appnextInterstitial.isAdLoaded() && visible) {
                appnextInterstitial.showAd();

                appnextInterstitial.setOnAdClosedCallback(new OnAdClosed() {
                    @Override
                    public void onAdClosed() {
                        loadAppnextAd();
                        openAfterAd(intent);

                    }
                });

                appnextInterstitial.setOnAdErrorCallback(new OnAdError() {
                    @Override
                    public void adError(String s) {
                        openAfterAd(intent);
                    }
                });
            } else {
                openAfterAd(intent);
            }
        } catch (final Exception e) {
            openAfterAd(intent);
            e.printStackTrace();
        }
    }

    /**
     * Shows the loaded ad and opens the intent when it closes (after starting a new load) or fails
     * to load; without a loaded ad, or while hidden, it starts a new load and opens the intent at
     * once.
     */
    public void showStartAppAd(final Intent intent) {

        try {
            if (startAppAd.isLoaded() && visible) {
                startAppAd.show();
                startAppAd.setAdListener(new StartAppListener() {
                    @Override
                    public void onAdClosed() {
                        loadStartAppAd();
                        openAfterAd(intent);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        openAfterAd(intent);
                    }
                });
            } else {
                loadStartAppAd();
                openAfterAd(intent);
            }
        } catch (final Exception e) {
            openAfterAd(intent);
            e.printStackTrace();
        }
    }

    /**
     * All three ad paths end here, dismissing progressDialog if it is showing. The request code 1
     * lets onActivityResult reload the lists when the opened screen returns RESULT_OK.
     */
    public void openAfterAd(Intent intent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Any exception during the reload, for example after the view is gone, is ignored.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                loadStatusList();
                loadRecentFiles();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Installed means getPackageInfo finds the package; NameNotFoundException gives false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getContext().getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * onPreExecute empties the grid, doInBackground lists and sorts the save folder, and
     * onPostExecute rebuilds recentItems, installs a new adapter and attaches the click and
     * long-press handlers.
     */
    public class RecentFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list the adapter shows is emptied on the UI thread when the reload starts, so the grid
            // binds no file deleted before it.
            emptyRecentItems();
        }

        // Called on the UI thread only, so the list the adapter shows never changes in the background.
        private void emptyRecentItems() {
            if (recentItems.size() != 0) {
                recentItems.clear();
                if (recentAdapter != null) {
                    recentAdapter.refresh();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // getStatusFiles returns an empty list when the save folder is missing, so the sort
            // and the rebuild then have nothing to do.
            recentFiles = getStatusFiles(getActivity());

            /*
            Sort files according to date
             */
            Collections.sort(recentFiles, new Comparator<File>() {
                public int compare(File first, File second) {
                    // Returning only the sign avoids casting a long difference to int, which could
                    // flip sign for large gaps. With second newer by 1000 ms, diff is positive and
                    // 1 puts first after second, so the newest file comes first.
                    long diff = second.lastModified() - first.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Emptied again here, so a reload started before this one ended adds no second copy.
            emptyRecentItems();
            // With no saved files the old adapter and handlers stay in place over the emptied
            // list, so the grid shows nothing.
            if (recentFiles.size() > 0) {
                for (int i = 0; i < recentFiles.size(); i++) {
                    recentItems.add(new StatusItem(recentFiles.get(i).getName(), recentFiles.get(i).getAbsolutePath(), false, false, false));
                }
                // A new adapter is built on each reload, with false as its third argument.
                recentAdapter = new RecentAdapter(getContext(), recentItems, false);
                recentRecycler.setAdapter(recentAdapter);

                ItemClickSupport.attachTo(recentRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int i, View view) {

                        StatusItem item = recentItems.get(i);

                        // In selection mode a tap toggles the item: checking stores its path under
                        // position i and unchecking removes that key. Outside selection mode a tap
                        // opens the file full screen.
                        if (item.isSelectable()) {


                            if (item.isChecked()) {
                                item.setChecked(false);
                                recentItems.remove(i);
                                recentItems.add(i, item);
                                recentAdapter.refresh();
                                selectedItems.remove(i);
                                updateSelectedCount();
                            } else {

                                selectedItems.put(i, item.getPath());
                                item.setChecked(true);
                                selectedIndex = i;
                                recentItems.remove(i);
                                recentItems.add(i, item);
                                recentAdapter.refresh();
                                updateSelectedCount();
                            }

                        } else {

                            /*
                            Launch ad and open full screen activity
                             */


                            Intent intent = new Intent(getContext(), FullScreenActivity.class);
                            // The viewer receives both the grid position and the file path.
                            intent.putExtra("item", i);
                            intent.putExtra("path", recentItems.get(i).getPath());

                            Random r = new Random();
                            // The value 1 takes the showStartAppAd path, 2 the showFacebookAd path
                            // and 0 the launchAppnextAd path; each opens the viewer directly when
                            // its ID is null or "NA".
                            int randomNumber = r.nextInt(3);
                            if (randomNumber == 1) {
                                if (SplshActivity.admobInterstitialId != null && !SplshActivity.admobInterstitialId.equals("NA")) {

                                    Log.d("log1", adClick + "");
                                    showStartAppAd(intent);
                                } else {
                                    startActivityForResult(intent, 1);
                                }
                            } else if (randomNumber == 2) {
                                if (SplshActivity.fbInterstitialId != null && !SplshActivity.fbInterstitialId.equals("NA")) {

                                    showFacebookAd(intent);
                                } else {
                                    startActivityForResult(intent, 1);
                                }
                            } else {

                                if (SplshActivity.appnextInterstitialId != null && !SplshActivity.appnextInterstitialId.equals("NA")) {

                                    launchAppnextAd(intent);
                                } else {
                                    startActivityForResult(intent, 1);
                                }
                            }
                        }

                    }
                });

                ItemClickSupport.attachTo(recentRecycler).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClicked(RecyclerView recyclerView, int position, View view) {

                        // A long press shows the selection bar, makes every item selectable and
                        // checks the pressed one. Items checked earlier keep their state, so their
                        // entries in selectedItems stay.
                        if (selectLayout.getVisibility() != View.VISIBLE) {
                            selectLayout.setVisibility(View.VISIBLE);

                        }

                        for (int i = 0; i < recentItems.size(); i++) {

                            StatusItem item = recentItems.get(i);
                            item.setSelectable(true);
                            // Set inside the loop, so selection mode turns on only when the grid
                            // has at least one item.
                            selectionMode = true;
                            if (position == i) {
                                item.setChecked(true);
                                selectedItems.put(position, item.getPath());
                                selectedIndex = position;
                                updateSelectedCount();
                            }


                        }
                        recentAdapter.refresh();


                        return true;
                    }
                });


            }


        }
    }

    /**
     * Copies the given file into the save folder, then rebuilds both lists.
     */
    public class SaveStatusTask extends AsyncTask<File, Long, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Only files[0] is copied, into the save folder; any exception makes the result false.
         */
        @Override
        protected Boolean doInBackground(File... files) {
            try {
                StatusFileHelper.copyFile(files[0],

                        new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.saveFolder));

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A failed copy shows a message, but both lists are reloaded either way, so the
            // strip's saved marks match what is on disk.
            if (!aBoolean) {
                showSnackbar("Save failed");
            }

            loadStatusList();
            loadRecentFiles();
        }
    }

    private ArrayList<File> getStatusFiles(Activity activity) {
        ArrayList<File> savedFiles = new ArrayList<File>();
        // Lists the save folder only, with no filter on names, and logs the path and the number of
        // files found.
        String path = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.saveFolder;
        Log.d("Files", "Path: " + path);
        File directory = new File(path);

        if (directory.exists()) {

            File[] files = StatusFileHelper.listFiles(directory);
            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                savedFiles.add(files[i]);

            }

        }
        return savedFiles;
    }

}
