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
import com.google.gson.JsonObject;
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
 * Terminal network over classic Bluetooth (4G hotspot) and its input checks, the end of
 * registration on the result screen, platform switch by QR code.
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

    private static long registered(Class<?> receiver) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> receiver.isInstance(w.broadcastReceiver)).count();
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

        // the result screen tells the terminal the registration is over, then closes the link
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
    public void olderTerminalIsInstalledFromTheSettingsRow() throws Exception {
        TestServer.start();
        TestServer.login("13800138000");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // settings: the park menu shows the install row
        com.evtator.smartpark_as.SettingActivity settings = Robolectric.buildActivity(com.evtator.smartpark_as.SettingActivity.class).setup().get();
        android.view.View row = settings.findViewById(R.id.device_install);
        TestServer.await(() -> row.getVisibility() == android.view.View.VISIBLE);
        row.performClick();
        Intent home = shadowOf(settings).getNextStartedActivity();
        com.evtator.smartpark_as.installDevice.InstallMainActivity install = Robolectric.buildActivity(com.evtator.smartpark_as.installDevice.InstallMainActivity.class, home).setup().get();
        install.findViewById(R.id.next_step).performClick();
        // the scan page's type menu lists what the platform enables
        com.evtator.smartpark_as.installDevice.AutoScanDeviceActivity scan = Robolectric.buildActivity(com.evtator.smartpark_as.installDevice.AutoScanDeviceActivity.class,
                shadowOf(install).getNextStartedActivity()).setup().get();
        TestServer.await(() -> TestServer.server().requests.stream().anyMatch(p -> p.endsWith("/cmd/terminalmode/query/list.htm")));
        TestServer.settle();
        scan.findViewById(R.id.list_btn).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.type_1909).isVisible());
        assertTrue(!menu.getMenu().findItem(R.id.type_2116).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.type_1909));
        // the terminal found over classic Bluetooth
        com.evtator.smartpark_as.installDevice.terminalRegister.BlueToothListActivity bt = Robolectric.buildActivity(
                com.evtator.smartpark_as.installDevice.terminalRegister.BlueToothListActivity.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        android.bluetooth.BluetoothDevice terminal = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        shadowOf(terminal).setName("S1909-0001");
        shadowOf(terminal).setType(android.bluetooth.BluetoothDevice.DEVICE_TYPE_CLASSIC);
        TestServer.settle();
        // searching again, during a discovery and after one, keeps one result receiver and no waiting one
        android.view.View search = bt.findViewById(R.id.btn_refresh);
        search.performClick();
        TestServer.settle();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestServer.settle();
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        search.performClick();
        TestServer.settle();
        assertEquals(1, registered(com.evtator.smartpark_as.installDevice.blueToothManager.ScanBluetoothReceiver.class));
        assertEquals(0, registered(com.evtator.smartpark_as.installDevice.blueToothManager.ScanBluetoothReceiverInternal.class));
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, terminal)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_RSSI, (short) -50));
        android.widget.ListView devices = bt.findViewById(R.id.deviceListView);
        TestServer.await(() -> devices.getAdapter().getCount() == 1);
        android.widget.TextView signal = devices.getAdapter().getView(0, null, devices).findViewById(R.id.singleData);
        assertEquals("-50 dBm  未配对", signal.getText().toString());
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        Intent location = shadowOf(bt).getNextStartedActivity();
        assertEquals(com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1909.class.getName(), location.getComponent().getClassName());
        // the location page: it links to the terminal, then region, company, place and business type are picked
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.95);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        android.app.Activity page = Robolectric.buildActivity(com.evtator.smartpark_as.installDevice.terminalRegister.location.LocationActivityFor1909.class, location).setup().get();
        TestServer.await(() -> BluetoothChatService.getInstance().getConnectedAddress() != null);
        ShadowBluetoothSocket socket = shadowOf((BluetoothSocket) field(field(BluetoothChatService.getInstance(), "mConnectedThread"), "socket"));
        InputStream sink = socket.getOutputStreamSink();
        assertTrue(read(sink).startsWith("action:terminal_reg_start"));
        socket.getInputStreamFeeder().write(BluetoothSendRecv.combineData(bundle("terminal_reg_start_ack", "result=success")));
        assertTrue(read(sink).startsWith("action:terminal_info_req"));
        socket.getInputStreamFeeder().write(BluetoothSendRecv.combineData(bundle("terminal_info_ack", "type=S1909&id=0")));
        TestServer.settle();
        android.widget.ListView rows = page.findViewById(R.id.listview1);
        for (int region = 0; region < 3; region++) pick(rows, region, 0);
        rows.performItemClick(null, 3, 3);
        TestServer.settle();
        edit("示例科技公司");
        rows.performItemClick(null, 4, 4);
        edit("一号楼");
        // OK without a business type is refused; once it is picked, OK registers
        TestServer.settle();
        page.findViewById(R.id.next_step).performClick();
        assertEquals("请选择设备业务类型!", ShadowToast.getTextOfLatestToast());
        pick(rows, 6, 0);
        page.findViewById(R.id.next_step).performClick();
        String frame = read(sink);
        assertTrue(frame, frame.startsWith("action:terminal_reg_req;data:id=S7002&area=广东省深圳市南山区&company=示例科技公司&location=一号楼&platform=http://127.0.0.1:18080"));
        JsonObject registered = TestServer.server().data().getAsJsonArray("terminals").get(2).getAsJsonObject();
        assertEquals("00:11:22:33:44:77", registered.get("areastr").getAsString());
        assertEquals("一号楼", registered.get("installplace").getAsString());
        // then the network setup (hotspotConfigGoesOutAndTheAckCompletes goes on from there)
        TestServer.settle();
        assertEquals(com.evtator.smartpark_as.installDevice.terminalRegister.network.ConnectSelectActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        BluetoothChatService.getInstance().stop();
    }

    /** taps a row of the location page and picks an entry of the list it pops up (fetched on the first tap) */
    private static void pick(android.widget.ListView rows, int row, int entry) throws Exception {
        rows.performItemClick(null, row, row);
        TestServer.settle();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            rows.performItemClick(null, row, row);
            TestServer.settle();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        android.widget.ListView list = popup.getContentView().findViewById(R.id.city_list_view);
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        TestServer.settle();
    }

    /** types into the page's one-field dialog and confirms */
    private static void edit(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ipSettingNeedsAChoiceAndAPasswordForAnEncryptedNetwork() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IpSettingSelectActivity.class)
                .putExtra("type", 1).putExtra("start_by", IpSettingSelectActivity.START_BY_WIFI_SETTING).putExtra("network_mode", 2)
                .putExtra("wifi_ssid", "office").putExtra("encode_mode", 1).putExtra("ip_mode", 1);
        IpSettingSelectActivity activity = Robolectric.buildActivity(IpSettingSelectActivity.class, intent).setup().get();
        activity.findViewById(R.id.next_step).performClick();
        assertEquals(activity.getString(R.string.no_setting_select), ShadowToast.getTextOfLatestToast());
        // a static address whose dialog is cancelled is no choice either
        android.widget.ListView modes = activity.findViewById(R.id.listview);
        modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowToast.reset();
        activity.findViewById(R.id.next_step).performClick();
        assertEquals(activity.getString(R.string.no_setting_select), ShadowToast.getTextOfLatestToast());
        // DHCP with a password: the saved network, password included, stays in the app's own files
        modes.performItemClick(modes.getAdapter().getView(0, null, modes), 0, 0);
        android.widget.ListView name = activity.findViewById(R.id.listview2);
        name.performItemClick(name.getAdapter().getView(0, null, name), 0, 0);
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) password.findViewById(R.id.edit)).setText("pw-1");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.next_step).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(new java.io.File(activity.getFilesDir(), "installApp/network_setting_infos.xml").exists());
        assertTrue(!new java.io.File(android.os.Environment.getExternalStorageDirectory(), "installApp/network_setting_infos.xml").exists());
    }

    @Test
    public void platformQrSwitchesTheStoredPlatform() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        platformScannerActivity activity = Robolectric.buildActivity(platformScannerActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code = "{\"platform\":\"http://localhost:18080/edu\",\"mqtt\":\"127.0.0.1:1883\"}";
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
        activity.onPreviewFrame(frame, camera);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        assertEquals("http://localhost:18080/edu", activity.getSharedPreferences("config", 0).getString("basicUrl", null));
        assertTrue(activity.isFinishing());
        // the platform the next registration tells the terminal
        assertEquals("localhost:18080/edu", com.evtator.smartpark_as.utils.HttpUtil.test_server_address);
        com.evtator.smartpark_as.utils.HttpUtil.test_server_address = com.evtator.smartpark_as.utils.HttpUtil.platform(null);
    }
}
