/*
 * Checks that a firmware update delivers the server's image byte for byte. A fake terminal in OTA
 * mode exposes the upgrade service with check, head and body characteristics. Its responder
 * collects body writes and answers a check command starting with 0x03 with the CRC-32C of the
 * bytes received since the previous check. The test starts UpgradeManager's scan from an install
 * activity, advertises the terminal, confirms the dialog that appears and waits for the success
 * toast. The collected bytes must then equal the firmware the stub server builds from its first
 * firmware entry.
 */
package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Environment;

import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.upgradeTerminal.Crc32c;
import com.evtator.smartpark_as.upgradeTerminal.UpgradeManager;
import com.evtator.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/** PL2112 firmware update: the terminal in OTA mode gets the server's firmware in CRC-checked 4 KB blocks. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeJobTest {
    /**
     * The UUIDs come from UpgradeManager's own constants, so the fake terminal offers exactly the
     * service and characteristics the manager names.
     */
    private static final UUID OTA = UUID.fromString(UpgradeManager.OTA_Mode_WR_ServiceUUID);
    private static final UUID HEAD = UUID.fromString(UpgradeManager.OTA_Mode_WR_HEAD_CharacterUUID);
    private static final UUID CHECK = UUID.fromString(UpgradeManager.OTA_Mode_WR_NOTIFY_CharacterUUID);
    private static final UUID BODY = UUID.fromString(UpgradeManager.OTA_Mode_WR_BODY_CharacterUUID);
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login("13800138000");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and the external storage directory created before the upgrade runs.
        Environment.getExternalStorageDirectory().mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.resetBle();
    }

    @Test
    public void firmwareIsSentInCheckedBlocks() throws Exception {
        // CHECK is both the write and the notify characteristic, so CRC answers come back on the
        // UUID the check command was written to; HEAD and BODY are extra write-only
        // characteristics.
        FakeTerminal terminal = new FakeTerminal("A4:C1:38:00:00:31", "PL2112_OTA", OTA, CHECK, CHECK, HEAD, BODY);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // block holds only the bytes since the last check, while received keeps the whole image.
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        terminal.respond((uuid, data) -> {
            if (uuid.equals(BODY)) {
                block.write(data, 0, data.length);
                received.write(data, 0, data.length);
            } else if (uuid.equals(CHECK) && data[0] == 0x03) {
                // the block just written arrived in MTU-sized pieces: its CRC-32C, low byte first
                Crc32c crc = new Crc32c();
                crc.update(block.toByteArray(), 0, block.size());
                block.reset();
                long v = crc.getValue();
                // The four CRC bytes go least significant first, followed by a zero byte; a CRC of
                // 0x12345678 is answered as 78 56 34 12 00.
                return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24), 0};
            }
            // Head writes and any other check command get no answer.
            return null;
        });
        android.app.Activity home = Robolectric.buildActivity(com.evtator.smartpark_as.installDevice.commomPage.InstallBaseActivity.class).setup().get();
        // The singleton is reset and its scan stopped before the context is set, because its state
        // outlives a single test.
        UpgradeManager.getInstance().resetVars();
        UpgradeManager.getInstance().deInitBleScan();
        UpgradeManager.getInstance().setContext(home.getApplication(), home.getApplicationContext(), home);
        UpgradeManager.getInstance().initBleScan(EvtatorBleManager.ScanMode.PL2112, false);
        TestServer.await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        terminal.advertise(-30, new byte[]{2, 1, 6});
        // The upgrade waits for the user, so the test clicks the positive button of the newest
        // AlertDialog once it is showing.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        byte[] firmware = StubServer.firmware(server.data().getAsJsonArray("firmware").get(0).getAsJsonObject());
        TestServer.await(() -> "升级成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The length check runs first so that a short or long transfer fails with a clear size
        // mismatch before the byte comparison.
        assertEquals(firmware.length, received.size());
        assertTrue(java.util.Arrays.equals(firmware, received.toByteArray()));
    }
}
