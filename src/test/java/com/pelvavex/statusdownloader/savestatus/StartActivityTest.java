/*
 * Exercises StartActivity and the screens it opens: the first-run help dialog, the
 * storage-permission gate with its grant and denial paths, switching between source apps, the
 * drawer entries, the remove-ads purchase, the reels service switch and its notification,
 * persisted switches, the open-app button, and back handling with the rate dialog. Each test
 * starts from a reset storage folder, and tearDown clears any BillingClient override. Launch
 * helpers idle the main looper so that posted work runs before the assertions. Several checks read
 * statics such as AppConstants folders, StartActivity.titleText and Preference flags, which
 * persist across activities.
 */
package com.pelvavex.statusdownloader.savestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.view.GravityCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import unnamed.AppConstants;
import unnamed.BillingClient;
import unnamed.ServicePrefs;
import unnamed.WhatsAppStatusFragment;

import com.savestatus.statusdownloader.savestatus.R;

/** Jobs 3 to 10: the main screen, its drawer, permission gate, sources and switches. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Shadow of the application, used to grant permissions and to read services started or
     * stopped.
     */
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStorage();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears the override installed by the remove-ads test so that later tests get the default
        // client, which that test shows answering unpaid.
        BillingClient.setInstance(null);
    }

    private StartActivity launch(Intent intent) {
        // Robolectric records started activities rather than launching them, so each test reads
        // them back from the shadow.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private StartActivity launchGranted() {
        // Granting write and installing the default source package before launch lets the activity
        // skip the permission prompt and open the status fragment.
        app.grantPermissions(WRITE);
        TestSupport.installApp("com.whatsapp");
        return launch(null);
    }

    private Intent clickAndGetStarted(StartActivity activity, int id) {
        // Drawer entries live in the navigation header view; the next started intent is consumed
        // and returned, or null when nothing started.
        activity.navHeaderView.findViewById(id).performClick();
        TestSupport.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void howToDialogShowsOnTheFirstRunOnly() {
        launch(null);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // A second activity in the same test: the latest dialog still being the first one shows
        // that no new dialog appeared, so the first-run state outlives the first activity.
        launch(null);
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutPermissionThePromptAsksAndAGrantOpensTheStatusScreen() {
        // The source app is installed but write is not granted, so the prompt layout shows in
        // place of the main layout.
        TestSupport.installApp("com.whatsapp");
        StartActivity activity = launch(null);
        assertEquals(View.VISIBLE, activity.permissionAllowLayout.getVisibility());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());

        activity.allowButtonLayout.performClick();
        // Request code 100 is the same code that is fed to onRequestPermissionsResult below.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Grants in the shadow app as well as in the delivered result, so that both views of the
        // permission agree.
        app.grantPermissions(WRITE);
        activity.onRequestPermissionsResult(100, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();

        // A grant creates one save folder per source under Status Saver.
        for (String folder : new String[]{"WhatsApp", "WABusiness", "GBWhatsApp"}) {
            assertTrue(folder, new File(TestSupport.STORAGE, "Status Saver/" + folder).isDirectory());
        }
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        // The fragment is found by its "whattsapp" tag, as the other tests also do.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("whattsapp") instanceof WhatsAppStatusFragment);
    }

    @Test
    public void aDenialWithRationaleAsksAgainAndOneForGoodOpensTheSettingsPage() {
        StartActivity activity = launch(null);
        // While the rationale is to be shown, a denial opens nothing, and the prompt button then
        // requests the permission again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.onRequestPermissionsResult(100, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.allowButtonLayout.performClick();
        assertEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // With no rationale left to show, the denial counts as permanent: the activity opens the
        // app-details settings page for its own package, for a result with code 100.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        activity.onRequestPermissionsResult(100, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.intent.getData());
        assertEquals(100, settings.requestCode);

        TestSupport.installApp("com.whatsapp");
        app.grantPermissions(WRITE);
        // The settings page answers RESULT_CANCELED whatever the user did there.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
    }

    @Test
    public void eachSourceOpensWhenInstalledAndToastsWhenNot() {
        StartActivity activity = launchGranted();
        // The business source package is installed, so its entry can be opened.
        TestSupport.installApp("com.whatsapp.w4b");
        // This entry switches to the business source: AppConstants' static status and save folders
        // and the static title all change.
        activity.navHeaderView.findViewById(R.id.wa_status_button).performClick();
        TestSupport.idle();
        assertEquals("/WhatsApp Business/Media/.Statuses", AppConstants.statusFolder);
        assertEquals("/Status Saver/WABusiness", AppConstants.saveFolder);
        assertEquals("BG WhatsApp", StartActivity.titleText.getText().toString());

        // The gb_button package is not installed, so it only toasts and leaves the folders from
        // the previous switch in place.
        activity.navHeaderView.findViewById(R.id.gb_button).performClick();
        assertEquals("App is Not Install", ShadowToast.getTextOfLatestToast());
        assertEquals("/WhatsApp Business/Media/.Statuses", AppConstants.statusFolder);

        // The status_button entry goes back to the default source folder.
        activity.navHeaderView.findViewById(R.id.status_button).performClick();
        assertEquals("/WhatsApp/Media/.Statuses", AppConstants.statusFolder);
    }

    @Test
    public void drawerEntriesShareViewThePolicyAndOpenTheirScreens() {
        StartActivity activity = launch(null);
        // The share entry sends plain text built from the store-details URL plus this package
        // name.
        Intent share = clickAndGetStarted(activity, R.id.share_button);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Check out the App at: https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // No config is served here, so the static policy URL is set directly before the click.
        SplshActivity.privacyPolicyUrl = "https://example.com/policy";
        Intent policy = clickAndGetStarted(activity, R.id.policy_button);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse("https://example.com/policy"), policy.getData());

        assertEquals(TestSupport.component(AdsActivity.class), clickAndGetStarted(activity, R.id.remove_button).getComponent());
        assertEquals(TestSupport.component(SaveActivity.class), clickAndGetStarted(activity, R.id.insta_button).getComponent());
        // Built on its own, since the recorded start above never launches SaveActivity.
        Activity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.findViewById(R.id.back_button).performClick();
        assertTrue(save.isFinishing());
    }

    @Test
    public void removeAdsAnswersUnpaidAndAPaidAnswerRemovesAds() {
        Activity ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // With no instance set, the default client answers unpaid: a failure toast appears and ads
        // stay on.
        ads.findViewById(R.id.remove_ads_button).performClick();
        TestSupport.idle();
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast());
        assertFalse(Preference.isAdsRemoved());

        // An override whose isPurchased answers true for every sku makes the same click succeed;
        // tearDown removes it.
        BillingClient.setInstance(new BillingClient() {
            @Override
            protected boolean isPurchased(String sku) {
                return true;
            }
        });
        ads.findViewById(R.id.remove_ads_button).performClick();
        TestSupport.idle();
        assertTrue(Preference.isAdsRemoved());
        // A paid answer also turns off the static Preference.adsEnabled flag.
        assertFalse(Preference.adsEnabled);
    }

    @Test
    public void reelsSwitchStartsAndStopsTheServiceAndTheCloseExtraStopsIt() {
        // Installs the reels source package, without which the switch only toasts (see the
        // no-reels test below).
        TestSupport.installApp("com.instagram.android");
        StartActivity activity = launch(null);
        activity.reelsSwitch.setChecked(true);
        // Checking the switch starts InstoService and stores true under "service" in ServicePrefs.
        assertEquals(InstoService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(ServicePrefs.getBoolean(activity, "service"));
        // A fresh activity reads that flag back into the switch.
        assertTrue(launch(null).reelsSwitch.isChecked());

        activity.reelsSwitch.setChecked(false);
        assertEquals(InstoService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertFalse(ServicePrefs.getBoolean(activity, "service"));

        // The flag is set by hand, then the activity is launched with the boolean "close" extra:
        // it stops the service, clears the flag and shows the switch as off.
        ServicePrefs.putBoolean(activity, true, "service");
        StartActivity closed = launch(new Intent(activity, StartActivity.class).putExtra("close", true));
        assertNotNull(app.getNextStoppedService());
        assertFalse(ServicePrefs.getBoolean(activity, "service"));
        assertFalse(closed.reelsSwitch.isChecked());
    }

    @Test
    public void reelsServiceNotificationOpensStartActivityWithClose() {
        // startCommand(0, 1) passes no flags and start id 1.
        InstoService service = Robolectric.buildService(InstoService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The tap intent carries the same "close" extra that the previous test handles, so tapping
        // the notification stops the service.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TestSupport.component(StartActivity.class), tap.getComponent());
        assertTrue(tap.getBooleanExtra("close", false));
    }

    @Test
    public void withoutInstagramTheReelsSwitchToasts() {
        // No reels source package is installed here, so the toast appears on launch itself.
        launch(null);
        assertEquals("Instagram is Not Install", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoSaveAndAutoDeleteSwitchesSurviveARestart() throws Exception {
        // Puts one status image in the default source's statuses folder before the activity is
        // launched.
        TestSupport.image(new File(TestSupport.STORAGE, "WhatsApp/Media/.Statuses"), "a.png", System.currentTimeMillis());
        StartActivity activity = launchGranted();
        // Both switches are flipped on one activity and read back from a second launch, so their
        // state must be stored outside the activity.
        activity.statusSwitch.setChecked(true);
        ((CompoundButton) activity.navHeaderView.findViewById(R.id.switchCompat_delete)).setChecked(true);
        StartActivity again = launch(null);
        assertTrue(again.statusSwitch.isChecked());
        assertTrue(((CompoundButton) again.navHeaderView.findViewById(R.id.switchCompat_delete)).isChecked());
    }

    @Test
    public void openWhatsAppButtonLaunchesTheAppTheTitleNames() {
        StartActivity activity = launchGranted();
        // With the default title, the button launches the package whose launcher installApp
        // registered.
        activity.findViewById(R.id.whatts_btn).performClick();
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", launched.getComponent().getPackageName());

        // A title naming a source whose package is not installed yields a toast instead of a
        // launch.
        StartActivity.titleText.setText("GB WhatsApp");
        activity.findViewById(R.id.whatts_btn).performClick();
        assertEquals("App is Not install", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesItAndTheRateDialogRatesOrCloses() {
        StartActivity activity = launch(null);
        // Opens the drawer without animation, so it is fully open at once.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        // Remembers the latest dialog (the first-run help), so the test can show that back adds
        // none.
        Dialog howTo = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        // Closing animates: 60 frames of 16 ms, about one second, with computeScroll driving the
        // drawer's scroller each frame, since no real draw pass runs.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerLayout.computeScroll();
        }
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        assertSame(howTo, ShadowDialog.getLatestDialog());

        // The rating button dismisses the dialog and opens this package's page through a market:
        // URI.
        activity.showRateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rating_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());

        // A second dialog is closed through its close button and starts nothing that is checked.
        activity.showRateDialog();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.close_button).performClick();
        assertFalse(second.isShowing());
    }
}
