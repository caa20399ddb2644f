/*
 * Tests of the SDK from its own package, so they can reset MData's static fields and call
 * Utils.log and PreferenceHelper directly. Each test starts an MDataServer whose users file knows
 * only sdk-device, female, 41. Requests run on MData's own thread, so the tests poll the server's
 * received list, MData.hasUser or the log with short sleeps.
 */
package de.obvero.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import de.obvero.stub.MDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MDataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private MDataServer server;

    @Before
    public void setUp() throws Exception {
        File users = folder.newFile("users.txt");
        Files.write(users.toPath(), Arrays.asList("sdk-device, female, 41"), StandardCharsets.UTF_8);
        server = new MDataServer(MDataServer.PORT, users.toPath());
        // MData keeps user and config in static fields across tests. Without this reset, hasUser
        // could already be true, and init(context, null) could reuse another test's config.
        MData.user = null;
        MData.config = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills every field with fixed values, which the first test then reads back from the sent
     * JSON.
     */
    private static MDataConfig config(String androidId) {
        MDataConfig config = new MDataConfig();
        config.setAndroidId(androidId);
        config.setDeviceId("device-1");
        config.setMacAddress("02:00:00:00:00:01");
        config.setGpsLongitude(13.4);
        config.setGpsLatitude(52.5);
        return config;
    }

    private void awaitReceived(int count) throws InterruptedException {
        // Waits up to 1000 × 10 ms (about 10 seconds) for that many bodies, then asserts the exact
        // count.
        for (int i = 0; i < 1000 && server.received.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, server.received.size());
    }

    @Test
    public void initSendsTheDeviceInfoAndKeepsTheAnsweredUser() throws Exception {
        // The server answers female for sdk-device, so the sent gender "male" must come from this
        // stored preference, not from any answered user.
        PreferenceHelper.writeString(context, "mdata.user.gender.external", "male");
        MData.init(context, config("sdk-device"));
        awaitReceived(1);
        JSONObject sent = new JSONObject(server.received.get(0));
        assertEquals("sdk-device", sent.getString("androidId"));
        assertEquals("device-1", sent.getString("deviceId"));
        assertEquals("02:00:00:00:00:01", sent.getString("macAddress"));
        assertEquals(13.4, sent.getDouble("gps_long"), 0);
        assertEquals(52.5, sent.getDouble("gps_lat"), 0);
        // The advertising id is expected to arrive as "error_reading", the value sent when no id
        // can be read.
        assertEquals("error_reading", sent.getString("advertiserId"));
        assertEquals(context.getPackageName(), sent.getString("packageName"));
        assertEquals("male", sent.getString("gender"));
        // The answer is handled after the body is received, so the user is polled for separately,
        // up to about 5 seconds.
        for (int i = 0; i < 500 && !MData.hasUser(); i++) {
            Thread.sleep(10);
        }
        // "female" from the users file maps through MDataUser.Gender.forName to FEMALE, and 41
        // becomes the age.
        assertTrue(MData.getUser().isFemale());
        assertFalse(MData.getUser().isMale());
        assertEquals(41, MData.getUser().getAge());

        // A null config makes init reuse the one kept from the first call, so the second body
        // still carries sdk-device.
        MData.init(context, null);
        awaitReceived(2);
        assertEquals("sdk-device", new JSONObject(server.received.get(1)).getString("androidId"));
    }

    @Test
    public void failureAnswerIsLoggedAndGivesNoUser() throws Exception {
        // Without this, Utils.log drops the failure and the loop below could never find it.
        MData.setLogExceptions(true);
        // unknown-device is missing from the users file, so the server answers 404. onFailure then
        // logs "The mData server answered 404 …" under the tag "mData".
        MData.init(context, config("unknown-device"));
        awaitReceived(1);
        boolean logged = false;
        for (int i = 0; i < 500 && !logged; i++) {
            Thread.sleep(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mData")) {
                logged |= item.msg.startsWith("The mData server answered 404");
            }
        }
        assertTrue(logged);
        // Only onSuccess sets the user, and setUp cleared it, so a 404 leaves it null.
        assertFalse(MData.hasUser());
    }

    @Test
    public void logWritesExceptionsOnlyWhileSwitchedOn() {
        // The entry logged while switched off must be absent. The one logged while on must appear
        // once, at ERROR level through Log.e.
        MData.setLogExceptions(false);
        Utils.log("mData-test", "off", new Exception());
        MData.setLogExceptions(true);
        Utils.log("mData-test", "on", new Exception());
        assertEquals(1, ShadowLog.getLogsForTag("mData-test").size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("mData-test").get(0).type);
    }

    @Test
    public void configRejectsMissingIdsAndTakesAnyGps() {
        MDataConfig config = new MDataConfig();
        assertThrows(IllegalArgumentException.class, () -> config.setAndroidId(""));
        assertThrows(IllegalArgumentException.class, () -> config.setDeviceId(null));
        assertThrows(IllegalArgumentException.class, () -> config.setMacAddress(""));
        // The GPS setters check no range, so -91, outside latitude's -90 to 90, is stored as
        // given.
        config.setGpsLatitude(-91);
        assertEquals(-91, config.gpsLatitude, 0);
    }
}
