/*
 * Main screen of the app. A navigation drawer picks which status source folder to show, and there
 * are switches for auto-save and a background service, a bottom banner ad, and storage-permission
 * handling. onCreate wires the views, shows a how-to dialog on first run, and calls
 * checkStoragePermission. Without WRITE_EXTERNAL_STORAGE it shows a permission panel whose button
 * requests the permission with code 100; onRequestPermissionsResult and onActivityResult call
 * setupStatusFolders once it is granted. setupStatusFolders creates the save folders and opens the
 * default source through openStatusFolder. openStatusFolder writes the chosen paths into static
 * AppConstants fields before it creates and commits a WhatsAppStatusFragment.
 */
package com.pelvavex.statusdownloader.savestatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.savestatus.statusdownloader.savestatus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import unnamed.AdLoader;
import unnamed.ServicePrefs;
import unnamed.AdSizeHelper;
import unnamed.AppConstants;
import unnamed.WhatsAppStatusFragment;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    public DrawerLayout drawerLayout;
    public NavigationView navView;
    public View navHeaderView;
    /**
     * Created in onCreate after the permission check and asked to load the bottom banner.
     */
    public AdLoader bannerAdManager;
    public FrameLayout adViewContainer;
    public LinearLayout facebookBannerLayout,policyButtonLayout;
    /**
     * Holds the three source buttons (status, wa_status, gb) in that order, added in onCreate.
     */
    public ArrayList<LinearLayout> sideButtonLayouts = new ArrayList<>();
    public LinearLayout instaButtonLayout,gbButtonLayout,waStatusButtonLayout,statusButtonLayout,removeButtonLayout,shareButtonLayout,reelsButtonLayout;
    public LinearLayout mainLayout,permissionAllowLayout;
    /**
     * Static, so it holds the title view of the most recently created instance; the click handlers
     * and openStatusFolder write the current source name into it.
     */
    public static TextView titleText;
    public RelativeLayout drawerOpenLayout,allowButtonLayout;
    public SwitchCompat statusSwitch,reelsSwitch;

    /**
     * Builds a plain-text share whose link is the store page for this package, then starts the
     * send intent.
     */
    public static void shareApp(Context context) {
        String appPkg = context.getPackageName();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out the App at: https://play.google.com/store/apps/details?id=" + appPkg);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }
    /**
     * Converts the screen width from pixels to dp for an adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, and the int cast truncates it to 392.
     */
    public final AdSizeHelper buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSizeHelper.forWidth(this, adWidth);
    }

    /**
     * Shown once, on first launch, from onCreate. Any exception from show is swallowed so a failed
     * dialog cannot interrupt onCreate.
     */
    public void showHowToDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_how_to, null);
        builder.setView(view);
        builder.setTitle("How To Download");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    public void openPlayStoreRating() {
        // The market: scheme needs a store app. If none handles it, the catch shows a toast
        // instead of crashing.
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Precondition: storage permission is granted. The method hides the permission panel, shows
     * the main layout, makes the title bar open the drawer, creates the three save folders and
     * opens the default source.
     */
    public final void setupStatusFolders() {
        try {

            permissionAllowLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            drawerOpenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });
         // A child path starting with "/" is still resolved under the external storage root, so
         // all three folders sit inside one "Status Saver" directory.
         File whatsAppFolder = new File(Environment.getExternalStorageDirectory(), "/Status Saver/WhatsApp");
         File businessFolder = new File(Environment.getExternalStorageDirectory(), "/Status Saver/WABusiness");
         File gbWhatsAppFolder = new File(Environment.getExternalStorageDirectory(), "/Status Saver/GBWhatsApp");

        // mkdirs creates any missing parent directories too; its boolean result is not checked.
        if (!whatsAppFolder.exists()) {
          whatsAppFolder.mkdirs();
        }
        if (!businessFolder.exists()) {
          businessFolder.mkdirs();
        }

       if (!gbWhatsAppFolder.exists()) {
        gbWhatsAppFolder.mkdirs();
    }

       // Defaults match the status_button case: the standard source path, its save folder and the
       // package com.whatsapp.
       AppConstants.statusFolder = "/WhatsApp/Media/.Statuses";
       AppConstants.saveFolder = "/Status Saver/WhatsApp";
       titleText.setText("Status Saver");
       openStatusFolder(AppConstants.statusFolder,AppConstants.saveFolder,"com.whatsapp");

    } catch (Exception e) {
        e.printStackTrace();
    }

}

    /**
     * Returns true only if the package manager knows the package. NameNotFoundException maps to
     * false.
     */
    public final boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All exceptions in the result handling are ignored.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // 100 is the request code used both for the settings-page round trip and for the
            // runtime permission request. The settings page always returns RESULT_CANCELED, so
            // only the permission is checked.
            if (requestCode == 100) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    setupStatusFolders();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {

        // With the drawer open, a back press only closes it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // nextInt(3) yields 0, 1 or 2. Only 1 shows the rate dialog, about one back press in
        // three. For 0 or 2 the activity finishes and System.exit(0) ends the process.
        Random ran = new Random();
        int x = ran.nextInt(3);
        if (x == 1){
            showRateDialog();
        }else {
          finish();
          System.exit(0);
        }
    }


    @Override
    public void onClick(View v) {
        // Each source case passes three things: the status path relative to external storage, the
        // save folder, and the package that must be installed for the folder to open.
        switch (v.getId()) {

            case R.id.wa_status_button :
                // The title text is set before openStatusFolder; if the package is missing,
                // openStatusFolder resets it to "Status Saver".
                titleText.setText("BG WhatsApp");
                openStatusFolder("/WhatsApp Business/Media/.Statuses", "/Status Saver/WABusiness", "com.whatsapp.w4b");

                break;

            case R.id.gb_button :
                titleText.setText("GB WhatsApp");
                openStatusFolder("/GBWhatsApp/Media/.Statuses", "/Status Saver/GBWhatsApp", "com.whats.ntapp");
                break;

            case R.id.status_button :
                titleText.setText("Status Saver");
                openStatusFolder("/WhatsApp/Media/.Statuses", "/Status Saver/WhatsApp", "com.whatsapp");
                break;

            case R.id.remove_button :
                // Opens AdsActivity on top, then closes the drawer if it is open.
                startActivity(new Intent(this, AdsActivity.class));
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }

                break;

            case R.id.share_button:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                shareApp(this);
                break;


            case R.id.policy_button :
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                // Read from the static field the splash filled from its config.
                String url = SplshActivity.privacyPolicyUrl;
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No application can handle this request."
                            + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;

            case R.id.insta_button:

                // Opens SaveActivity, then closes the drawer if it is open.
                startActivity(new Intent(StartActivity.this, SaveActivity.class));

                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }

                break;

                default:break;
            }
        }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        /************************ HOW TO DOWNLOAD **************************************************/

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Defaults to true, so the first launch shows the dialog. commit writes the false flag
        // synchronously, so later launches skip it.
        boolean isFirstRun = prefs.getBoolean("my_first_time", true);

        if (isFirstRun) {
            showHowToDialog();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("my_first_time", false);
            editor.commit();
        }

        drawerOpenLayout = findViewById(R.id.id_drowe_open);
        titleText = findViewById(R.id.titie_text);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle keeps the drawer state and indicator in sync; syncState applies the current
        // open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        navView = findViewById(R.id.nav_view);
        navHeaderView = navView.getHeaderView(0);
        statusButtonLayout = navHeaderView.findViewById(R.id.status_button);
        waStatusButtonLayout = navHeaderView.findViewById(R.id.wa_status_button);
        gbButtonLayout = navHeaderView.findViewById(R.id.gb_button);
        removeButtonLayout = navHeaderView.findViewById(R.id.remove_button);
        shareButtonLayout = navHeaderView.findViewById(R.id.share_button);
        policyButtonLayout = navHeaderView.findViewById(R.id.policy_button);
        instaButtonLayout = navHeaderView.findViewById(R.id.insta_button);
        reelsButtonLayout = navHeaderView.findViewById(R.id.reels_button);

        statusButtonLayout.setOnClickListener(this);
        waStatusButtonLayout.setOnClickListener(this);
        shareButtonLayout.setOnClickListener(this);
        removeButtonLayout.setOnClickListener(this);
        policyButtonLayout.setOnClickListener(this);
        gbButtonLayout.setOnClickListener(this);
        instaButtonLayout.setOnClickListener(this);

        sideButtonLayouts.add(statusButtonLayout);
        sideButtonLayouts.add(waStatusButtonLayout);
        sideButtonLayouts.add(gbButtonLayout);

        // The reels button is hidden only on API 29 and shown on every other version.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            reelsButtonLayout.setVisibility(View.GONE);
        } else {
            reelsButtonLayout.setVisibility(View.VISIBLE);
        }

        mainLayout = findViewById(R.id.layout_main);
        allowButtonLayout = findViewById(R.id.allow_button);
        permissionAllowLayout = findViewById(R.id.permisson_allow);
        statusSwitch = navHeaderView.findViewById(R.id.switchCompat);
        reelsSwitch = navHeaderView.findViewById(R.id.reels_on);

        // Preference stores auto-save as the string "on" or "off". The switch starts from the
        // stored value, and its listener writes the new value back on each change.
        if (Preference.getAutoSave().equals("on")){
            statusSwitch.setChecked(true);
        }else {
            statusSwitch.setChecked(false);
        }

        statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Preference.setAutoSave("on");
                }else {
                    Preference.setAutoSave("off");
                }
            }
        });

        // One intent for InstoService, shared by the "close" handling and the switch listener so
        // both start and stop the same service.
        final Intent serviceIntent = new Intent(this, InstoService.class);

        Bundle extras = getIntent().getExtras();

        // A true "close" extra turns the service off: the stored flag is set to false and the
        // service is stopped. This runs before the stored flag is read below, so the switch then
        // starts unchecked.
        if (extras != null) {
            boolean closeApp = extras.getBoolean("close");
            if (closeApp) {
                reelsSwitch.setChecked(false);
                ServicePrefs.putBoolean(StartActivity.this, false, "service");
                reelsSwitch.setChecked(false);
                stopService(serviceIntent);
            }
        }

        // The service switch is set up only when this package is installed. Otherwise only a toast
        // is shown, and the switch keeps its default state and has no listener.
        if (isAppInstalled("com.instagram.android")) {

            // The switch starts from the persisted "service" flag in ServicePrefs.
            if (ServicePrefs.getBoolean(StartActivity.this, "service")) {
                reelsSwitch.setChecked(true);
            } else {
                reelsSwitch.setChecked(false);
            }

            reelsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        // Starting and stopping the service also updates the persisted flag, so
                        // the next launch restores the same switch state.
                        startService(serviceIntent);
                        ServicePrefs.putBoolean(StartActivity.this, true, "service");
                    } else if ((serviceIntent != null)) {
                        ServicePrefs.putBoolean(StartActivity.this, false, "service");
                        stopService(serviceIntent);
                        }
                    }
                });
        } else {
            Toast.makeText(StartActivity.this, "Instagram is Not Install", Toast.LENGTH_SHORT).show();
        }

        // Runs before the banner loads. If permission is already granted, it goes straight to
        // setupStatusFolders.
        checkStoragePermission();

        bannerAdManager = new AdLoader(this);
        adViewContainer = findViewById(R.id.ad_view_container);
        facebookBannerLayout = findViewById(R.id.facebook_banner);
        AdSizeHelper  adSize = buildAdSize();

         // The banner is given both the Facebook layout and the generic container, together with
         // the width-based size.
         bannerAdManager.loadBanner(facebookBannerLayout,adViewContainer,adSize);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty grantResults array, as for a cancelled request, is treated the same as a
            // denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // When a rationale can still be shown, the allow button is re-armed so the user
                // can ask again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    allowButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(StartActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
                        }
                    });
                    return;
                }
                // Permanently denied: send the user to the app's settings page.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // The result comes back to onActivityResult with code 100, which checks the
                // permission again.
                startActivityForResult(intent, 100);
                return;
            }
            setupStatusFolders();
        }
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void checkStoragePermission() {
        try {
            // Without permission, the permission panel replaces the main layout. Its button
            // requests the permission with code 100, and the result arrives in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissionAllowLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                allowButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(StartActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
                    }
                });
                return;
            }
            setupStatusFolders();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rate button dismisses the dialog and then opens the store page. Cancel only dismisses
     * it, so the activity stays open.
     */
    public void showRateDialog() {

        final Dialog dialog = new Dialog(StartActivity.this);
        dialog.setContentView(R.layout.rate_as_dialog);
        TextView rateButton = dialog.findViewById(R.id.rating_button);
        TextView cancelButton = dialog.findViewById(R.id.close_button);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openPlayStoreRating();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Only if the package is installed does it set the static source and save paths and then swap
     * in a new WhatsAppStatusFragment. Otherwise the paths and the current fragment stay
     * unchanged.
     */
    public void openStatusFolder(String statusfolder, String savefolder, String package_name) {

        if (isAppInstalled(package_name)) {

            AppConstants.statusFolder = statusfolder;
            AppConstants.saveFolder = savefolder;
            WhatsAppStatusFragment statusFragment = new WhatsAppStatusFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replaces whatever is in cantain_layout, tagged "whattsapp", and records the
            // transaction on the back stack under the fragment's class name.
            transaction.replace(R.id.cantain_layout, statusFragment, "whattsapp");
            transaction.addToBackStack(WhatsAppStatusFragment.class.getName());
            transaction.commit();
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }

        } else {

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            // The title is reset to "Status Saver" because the click handler had already changed
            // it before this check.
            titleText.setText("Status Saver");
            Toast.makeText(StartActivity.this, "App is Not Install", Toast.LENGTH_SHORT).show();
        }
    }
}
