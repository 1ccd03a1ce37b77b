/*
 * Tests the app's update check and its log-file upload against the local server, with the server's
 * seeded data edited per test to shape the replies. checkUpdate and version set the version record
 * the server returns, and then wait for the dialog that UpdateManager shows. The log test uses the
 * upload info for a phone to upload today's log file, then checks the preferences and the server's
 * upload list.
 */
package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.update.UpdateManager;
import com.evtator.smartpark_as.utils.LogFileBeanSmartcharge;
import com.evtator.smartpark_as.utils.LogFileUpload;
import com.evtator.smartpark_as.utils.MyLog;
import com.evtator.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** App self-update and log-file upload, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndLogJobsTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // A bare Activity is enough to host the dialogs, and it is registered with
        // BaseApplication's activity list.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.getInstance().addActivity(activity);
    }

    /**
     * Puts the version record into the server data, runs the check, and returns the dialog once
     * the reply has produced one.
     */
    private AlertDialog checkUpdate(JsonObject version) throws Exception {
        server.data().add("appVersion", version);
        new UpdateManager(activity).checkUpdate();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionOffersUpdateThatCanBePutOff() throws Exception {
        // Version code 11 with force 0 gives the optional-update dialog.
        AlertDialog notice = checkUpdate(version(11, 0, ""));
        assertEquals(activity.getString(R.string.soft_update_title), org.robolectric.Shadows.shadowOf(notice).getTitle().toString());
        // The negative button puts the update off. await with a condition that is always true just
        // idles the looper once, so the dismissal is applied.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.await(() -> true);
        assertFalse(notice.isShowing());
    }

    @Test
    public void forcedUpdateDownloadsWithoutCancel() throws Exception {
        // The download needs mounted external storage with an existing root directory.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        // Listing version 11 in forceVerisons makes the update forced, so the downloading dialog
        // opens at once.
        AlertDialog download = checkUpdate(version(11, 0, "10;11"));
        assertEquals(activity.getString(R.string.soft_updating), org.robolectric.Shadows.shadowOf(download).getTitle().toString());
        // A forced update hides the cancel button and cannot be cancelled.
        assertEquals(android.view.View.GONE, download.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(org.robolectric.Shadows.shadowOf(download).isCancelable());
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        // Waits until exactly one file is in the download folder and the dialog has closed.
        TestServer.await(() -> dir.list() != null && dir.list().length == 1 && !download.isShowing());
        // The downloaded file is the server's 3-byte body.
        assertEquals(3, new File(dir, dir.list()[0]).length());
    }

    @Test
    public void sameVersionOrServerErrorShowsNoDialog() throws Exception {
        // Version 10 counts as the installed one here, so no dialog appears even with force set to
        // 1.
        server.data().add("appVersion", version(10, 1, ""));
        new UpdateManager(activity).checkUpdate();
        // There is no dialog to wait for, so the test sleeps to let the reply arrive and then
        // idles the looper.
        Thread.sleep(300);
        TestServer.await(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        // With the server stopped, the request fails and the network-failure toast is shown.
        server.stop();
        new UpdateManager(activity).checkUpdate();
        TestServer.await(() -> "网络连接失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds the version record the server returns. The forceVerisons key is spelled as the app
     * reads it.
     */
    private static JsonObject version(int code, int force, String forceVersions) {
        JsonObject v = new JsonObject();
        v.addProperty("version", "" + code);
        v.addProperty("name", "smartpark");
        v.addProperty("explain", "修复问题");
        v.addProperty("force", force);
        v.addProperty("forceVerisons", forceVersions);
        v.addProperty("md5", "");
        return v;
    }

    @Test
    public void logFilesOfTheConfiguredPhoneAreUploaded() throws Exception {
        // Writes a line so today's log file exists for the upload.
        MyLog.d("test", "a line for today's log file");
        UserInfoData data = new UserInfoData(activity);
        final LogFileBeanSmartcharge[] got = {null};
        // The callback receives the upload info for this phone. It is then handed to uploadFiles
        // together with the preferences where the uploaded file names are recorded.
        LogFileUpload.getUploadJsonInfo("smartCharge", "13800138000", bean -> got[0] = bean);
        TestServer.await(() -> got[0] != null);
        LogFileUpload.uploadFiles(got[0], data);
        TestServer.await(() -> !data.getLogFiles().isEmpty());
        // The recorded names include the smartcharge_ file, and the single upload carries
        // fileType=400.
        assertTrue(data.getLogFiles().contains("smartcharge_"));
        assertEquals(1, server.uploads.size());
        assertTrue(server.uploads.get(0).contains("fileType=400"));

        final boolean[] called = {false};
        // For a phone the server has no upload entry for, the callback is never called.
        LogFileUpload.getUploadJsonInfo("smartCharge", "13900000000", bean -> called[0] = true);
        Thread.sleep(300);
        TestServer.await(() -> true);
        assertFalse(called[0]);
        // The earlier upload record is still present after the failed lookup.
        assertNotNull(data.getLogFiles());
    }
}
