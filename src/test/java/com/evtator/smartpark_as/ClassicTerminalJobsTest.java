package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothChatService;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothSendRecv;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterCompleteActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;
import com.evtator.smartpark_as.installDevice.terminalRegister.network.HotspotSettingActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.network.IpSettingSelectActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.platformScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * J24 terminal network over classic Bluetooth (4G hotspot) and its input checks, the end of
 * J23's registration on the result screen, J25 platform switch by QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicTerminalJobsTest {

    /** the RFCOMM socket the chat service holds, whose far end the test plays */
    private static ShadowBluetoothSocket connect(String mac) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final boolean[] ok = {false};
        BluetoothChatService.getInstance().init(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == BluetoothChatService.MESSAGE_DEVICE_CONNECT_OK) ok[0] = true;
            }
        });
        BluetoothChatService.getInstance().connectRemoteAddress(mac);
        TestServer.await(() -> ok[0]);
        assertEquals(mac, BluetoothChatService.getInstance().getConnectedAddress());
        Object thread = field(BluetoothChatService.getInstance(), "mConnectedThread");
        return shadowOf((BluetoothSocket) field(thread, "socket"));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static String read(InputStream in) throws Exception {
        TestServer.await(() -> {
            try {
                return in.available() > 0;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        byte[] buf = new byte[in.available()];
        in.read(buf);
        assertEquals(BluetoothSendRecv.CMD_FE, buf[0]);
        return new String(buf, 1, buf.length - 1, StandardCharsets.UTF_8);
    }

    @Test
    public void hotspotConfigGoesOutAndTheAckCompletes() throws Exception {
        ShadowBluetoothSocket socket = connect("00:11:22:33:44:55");
        RegisterTools.getInstance().setTerminalType("S1801");
        RegisterTools.getInstance().setTerminalId("T000012345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotspotSettingActivity.class).putExtra("network_mode", 3);
        HotspotSettingActivity activity = Robolectric.buildActivity(HotspotSettingActivity.class, intent).setup().get();
        activity.findViewById(R.id.next_step).performClick();
        assertEquals("action:cfg_net_req;data:type=wan&line=4G&wifi_ap=S1801_4G_2345", read(socket.getOutputStreamSink()));

        activity.findViewById(R.id.next_step).performClick();
        assertEquals(activity.getString(R.string.bt_connect_info_6), ShadowToast.getTextOfLatestToast());

        socket.getInputStreamFeeder().write(BluetoothSendRecv.combineData(bundle("cfg_net_ack", "result=success&ip=10.0.0.8")));
        TestServer.await(activity::isFinishing);
        assertEquals(RegisterCompleteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10.0.0.8", RegisterTools.getInstance().getConfiguredTerminalIP());

        // the result screen tells the terminal the registration is over (J23's end), then closes the link
        Robolectric.buildActivity(RegisterCompleteActivity.class).setup();
        assertEquals("action:terminal_reg_end", read(socket.getOutputStreamSink()));
        TestServer.await(() -> BluetoothChatService.getInstance().getConnectedAddress() == null);
    }

    private static android.os.Bundle bundle(String action, String data) {
        android.os.Bundle b = new android.os.Bundle();
        b.putString("action", action);
        b.putString("data", data);
        return b;
    }

    @Test
    public void olderTerminalIsRegisteredOnThePlatformAndTold() throws Exception {
        TestServer.start();
        TestServer.login("13800138000");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RegisterTools tools = RegisterTools.getInstance();
        tools.setInstallAppType(RegisterTools.INSTALL_APP_TYPE_1701);
        tools.setTerminalType("S1701");
        tools.setTerminalBtMac("00:11:22:33:44:66");
        com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1701 screen =
                Robolectric.buildActivity(com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1701.class).setup().get();
        // the screen connects to the terminal itself
        TestServer.await(() -> BluetoothChatService.getInstance().getConnectedAddress() != null);
        ShadowBluetoothSocket socket = shadowOf((BluetoothSocket) field(field(BluetoothChatService.getInstance(), "mConnectedThread"), "socket"));
        // what the register button does once city, site and place are chosen
        InputStream sink = socket.getOutputStreamSink();
        assertTrue(read(sink).startsWith("action:terminal_reg_start"));
        screen.registerTerminal1701("", 11, "00:11:22:33:44:66", "东门", "S1701", "");
        String frame = read(sink);
        assertTrue(frame, frame.startsWith("action:terminal_reg_req;data:id=S7002&"));
        assertTrue(frame.contains("platform=http://127.0.0.1:18080&mqtt=127.0.0.1:1883"));
        assertEquals("00:11:22:33:44:66", TestServer.server().data().getAsJsonArray("terminals").get(2).getAsJsonObject().get("areastr").getAsString());
        TestServer.await(screen::isFinishing);
        BluetoothChatService.getInstance().stop();
    }

    @Test
    public void ipSettingNeedsAChoiceAndAPasswordForAnEncryptedNetwork() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IpSettingSelectActivity.class)
                .putExtra("type", 1).putExtra("start_by", IpSettingSelectActivity.START_BY_WIFI_SETTING).putExtra("network_mode", 2)
                .putExtra("wifi_ssid", "office").putExtra("encode_mode", 1);
        IpSettingSelectActivity activity = Robolectric.buildActivity(IpSettingSelectActivity.class, intent).setup().get();
        activity.findViewById(R.id.next_step).performClick();
        assertEquals(activity.getString(R.string.no_setting_select), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformQrSwitchesTheStoredPlatform() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        platformScannerActivity activity = Robolectric.buildActivity(platformScannerActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code = "{\"platform\":\"http://127.0.0.1:18080\",\"mqtt\":\"127.0.0.1:1883\"}";
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
        activity.onPreviewFrame(frame, camera);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        assertEquals("http://127.0.0.1:18080", activity.getSharedPreferences("config", 0).getString("basicUrl", null));
        assertTrue(activity.isFinishing());
    }
}
