/*
 * Robolectric tests of MainActivity against an MDataServer on MDataServer.PORT. Each test writes
 * its own users file, starts the server in setUp and stops it in tearDown. The tests drive the
 * activity's buttons, dialog and menu. awaitUser then polls the server's received bodies and
 * MData's static user until both match.
 */
package de.miralor.mdatatest;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import de.obvero.sdk.MData;
import de.obvero.sdk.MDataConfig;
import de.obvero.stub.MDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so every test has its own
     * users file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private MDataServer server;

    @Before
    public void setUp() throws Exception {
        File users = folder.newFile("users.txt");
        // Each line is "androidId, gender, age". The dialog test sends app-device (male, 29) and
        // the menu test sends menu-device (female, 52), so each can tell its own answer apart.
        Files.write(users.toPath(), Arrays.asList("app-device, male, 29", "menu-device, female, 52"), StandardCharsets.UTF_8);
        // The constructor starts serving on loopback at once, before the activity sends anything.
        server = new MDataServer(MDataServer.PORT, users.toPath());
    }

    @After
    public void tearDown() {
        // Stopping frees the port, so the next test's setUp can bind MDataServer.PORT again.
        server.stop();
    }

    private MainActivity start() {
        // setup() drives the activity through create, start and resume. Idling the main looper
        // then runs the work they posted before any view is checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Waits for the stand-in server to receive that many device infos, then for MData's user of that age. */
    private JSONObject awaitUser(int received, int age) throws Exception {
        // Polls every 10 ms, up to 1000 times (about 10 seconds). Nothing in this class resets
        // MData's static user, so the age check keeps a user left from an earlier answer from
        // passing too early. For example, awaitUser(2, 29) keeps waiting while only one body has
        // arrived, even though the user is already 29.
        for (int i = 0; i < 1000 && (server.received.size() < received || !MData.hasUser() || MData.getUser().getAge() != age); i++) {
            Thread.sleep(10);
        }
        assertEquals(received, server.received.size());
        assertEquals(age, MData.getUser().getAge());
        // Returns the last body received, parsed, so callers can check what the activity sent.
        return new JSONObject(server.received.get(received - 1));
    }

    /**
     * The age is compared as text; "" means the age view is still empty.
     */
    private void assertUserShown(MainActivity activity, boolean male, boolean female, String age) {
        assertEquals(male, ((CheckBox) activity.findViewById(R.id.male)).isChecked());
        assertEquals(female, ((CheckBox) activity.findViewById(R.id.female)).isChecked());
        assertEquals(age, ((TextView) activity.findViewById(R.id.age)).getText().toString());
    }

    @Test
    public void startShowsTheScreenWithTheToolbarAsActionBar() {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
        assertEquals(View.GONE, activity.findViewById(R.id.error_console_layout).getVisibility());
        // The test expects the activity to ask for READ_PHONE_STATE at start, as the first
        // permission of its latest request.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void fabAndSendAgainOpenThePrefilledDialog() {
        // Seeds the Android id, the permission, the device id and the MAC address in Robolectric's
        // shadows. Utils' readers then return these values, which the dialog is expected to show.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "prefilled-id");
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        MainActivity activity = start();

        activity.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("prefilled-id", ((EditText) dialog.findViewById(R.id.android_id)).getText().toString());
        assertEquals("358240051111110", ((EditText) dialog.findViewById(R.id.device_id)).getText().toString());
        assertEquals("02:11:22:33:44:55", ((EditText) dialog.findViewById(R.id.mac)).getText().toString());

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).dismiss();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.send_again_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("").isAdded());
    }

    @Test
    public void dialogButtonInitsMDataShowsTheUserAndSendsAgainAMinuteLater() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.send_again_button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.android_id)).setText("app-device");
        ((EditText) dialog.findViewById(R.id.device_id)).setText("");
        ((EditText) dialog.findViewById(R.id.gps_long)).setText("8.5");
        ((EditText) dialog.findViewById(R.id.gps_lat)).setText("47.25");
        dialog.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // The toast announces the repeat send that the test later waits for.
        assertEquals("Waiting 1 minute before sending the request again.", ShadowToast.getTextOfLatestToast());
        JSONObject sent = awaitUser(1, 29);
        assertEquals("app-device", sent.getString("androidId"));
        assertFalse(sent.has("deviceId"));
        assertEquals(8.5, sent.getDouble("gps_long"), 0);
        assertEquals(47.25, sent.getDouble("gps_lat"), 0);
        // The answer has arrived, yet the views must still be empty. They are expected to show the
        // user only after 10 seconds of main-looper time, which idleMainLooper advances.
        assertUserShown(activity, false, false, "");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertUserShown(activity, true, false, "29");

        // 50 more seconds make 60 since the click, the minute named in the toast. So a second body
        // with the same androidId is expected.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertEquals("app-device", awaitUser(2, 29).getString("androidId"));
        assertEquals(View.GONE, activity.findViewById(R.id.error_console_layout).getVisibility());
    }

    @Test
    public void settingsMenuItemRefreshesTheUserViews() throws Exception {
        MainActivity activity = start();
        MDataConfig config = new MDataConfig();
        config.setAndroidId("menu-device");
        // Calls MData directly, bypassing the dialog. The user views are expected to stay empty
        // until the settings item refreshes them.
        MData.init(activity, config);
        awaitUser(1, 52);
        assertUserShown(activity, false, false, "");
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertUserShown(activity, false, true, "52");
    }
}
