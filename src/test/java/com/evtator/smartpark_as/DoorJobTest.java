package com.evtator.smartpark_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.evtator.smartpark_as.bleDoor.BleDoorMainActivity;
import com.evtator.smartpark_as.bleDoor.BleDoorManager;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** J31 BLE door: the whitelist from the server, the list, the door opened by an encrypted advertisement and the record uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DoorJobTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login("13800138000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the phone decodes the bundled sounds
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() throws Exception {
        TestServer.resetBle();
    }

    @Test
    public void whitelistedDoorOpensByAdvertisementAndTheRecordIsUploaded() throws Exception {
        UUID service = UUID.fromString("00000b0b-0000-1000-8000-00805f9b34fb");
        FakeTerminal lock = new FakeTerminal("C0:00:00:00:19:07", "S1907B0001", service, service, service);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        BleDoorMainActivity door = Robolectric.buildActivity(BleDoorMainActivity.class).setup().get();
        assertEquals("13800138000", HttpUtil.loginPhone);
        RecyclerView list = door.findViewById(R.id.recycler_white_list);
        TestServer.await(() -> BleDoorManager.getInstance().getFilterWhitelistDataBeans() != null);
        assertEquals(1, BleDoorManager.getInstance().getFilterWhitelistDataBeans().length);
        TestServer.await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        lock.advertise(-40, new byte[]{2, 1, 6});
        TestServer.await(() -> server.requests.contains("/easyad/cmd/client/s1907/phone/upload.htm"));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount() > 0);
        assertTrue(server.uploads.get(server.uploads.size() - 1).contains("terminalMac=C0:00:00:00:19:07"));
        assertTrue(list.getAdapter() != null);
    }
}
