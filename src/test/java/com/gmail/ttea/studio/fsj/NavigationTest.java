/*
 * Robolectric tests of launching and navigating the app: the start screen and its defaults, the
 * one-time promo dialog, the bottom bar, the info screen and the "more" link. assertScreen checks
 * the screen's own tab is checked and that its banner received an ad request. Each test starts
 * from a fresh launch via Device.
 */
package com.gmail.ttea.studio.fsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static void assertScreen(Activity screen, int tabId, int adViewId) {
        BottomNavigationView bar = screen.findViewById(R.id.bottomNavViewBar);
        assertTrue(bar.getMenu().findItem(tabId).isChecked());
        // The banner's request field is set only by loadAd, so a non-null value proves the screen
        // asked for an ad.
        assertNotNull(ReflectionHelpers.getField(screen.findViewById(adViewId), "request"));
    }

    @Test
    public void launcherOpensSplitScreenInMaxSizeMode() throws Exception {
        Activity split = Device.launch();

        assertTrue(split instanceof SplitMainActivity);
        assertScreen(split, R.id.mi_split, R.id.adview_split_banner);
        // The split screen starts in max-size mode with value 1 and the unit row shown.
        assertEquals("1", Device.text(split, R.id.tv_max_or_count_input_value));
        assertEquals(View.VISIBLE, split.findViewById(R.id.ll_max_size_unit_container).getVisibility());
    }

    @Test
    public void promoDialogShowsOnFirstStartOnlyAndYesOpensStore() throws Exception {
        Device.launch();
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());

        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The positive button opens the store page of the promoted app and closes the dialog.
        assertEquals(Uri.parse("market://details?id=com.example.promoapp"), store.getData());
        assertFalse(promo.isShowing());

        Device.launch();
        // A second launch creates no new dialog, so the latest one is still the first promo: it
        // shows only on first start.
        assertSame(promo, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bottomBarOpensEachScreenWithItsTabChecked() throws Exception {
        Activity split = Device.launch();

        assertScreen(Device.open(Device.tap(split, R.id.mi_join)), R.id.mi_join, R.id.adview_join_banner);
        Activity result = Device.open(Device.tap(split, R.id.mi_result));
        assertScreen(result, R.id.mi_result, R.id.adview_result_banner);
        // Opening results before any split shows the no-result message.
        assertEquals(result.getString(R.string.err_msg_no_result_found),
                Device.text(result, R.id.tv_result_message));
        Activity info = Device.open(Device.tap(result, R.id.mi_info));
        assertScreen(info, R.id.mi_info, R.id.adview_info_banner);
        assertScreen(Device.open(Device.tap(info, R.id.mi_split)), R.id.mi_split, R.id.adview_split_banner);
    }

    @Test
    public void infoShowsVersionAndDevice() throws Exception {
        Activity info = Device.open(Device.tap(Device.launch(), R.id.mi_info));

        assertEquals("Version 5.3", Device.text(info, R.id.tv_info_app_version));
        String device = Device.text(info, R.id.tv_info_device_desc);
        assertTrue(device, device.contains("Manufacturer: " + Build.MANUFACTURER));
        assertTrue(device, device.contains(Build.MODEL));
        // The API level is the SDK Robolectric emulates for this run.
        assertTrue(device, device.contains("OS Version: " + Build.VERSION.RELEASE + " (API: 35)"));
    }

    @Test
    public void moreOpensStoreListingOrTheWebPageWhenNoAppHandlesIt() throws Exception {
        Activity split = Device.launch();
        // Without checkActivities, Robolectric treats every intent as startable, so the app keeps
        // the store-app URL.
        assertEquals(Uri.parse(Helper.GOOGLE_PLAY_STORE_APP_URL), Device.tap(split, R.id.mi_more).getData());

        Application app = RuntimeEnvironment.getApplication();
        // From here, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Only the web URL is given a browser, so the app must fall
        // back to it.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(Helper.GOOGLE_PLAY_STORE_WEB_URL)), browser);
        assertEquals(Uri.parse(Helper.GOOGLE_PLAY_STORE_WEB_URL), Device.tap(split, R.id.mi_more).getData());
    }
}
