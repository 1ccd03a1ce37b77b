/*
 * Drives the BLE door screen end to end against a stub server. setUp starts the server, logs in,
 * grants location and storage permissions, mounts storage and enables GPS. The test adds a second
 * gate to the server's whitelist and builds two fake terminals. It then waits until the app holds
 * the filtered whitelist and has registered an LE scan. Advertising the east terminal must produce
 * an advertisement request and one upload naming its MAC. Repeated advertisements from the south
 * terminal must then produce a later upload naming the second MAC. tearDown resets the Bluetooth
 * state between tests.
 */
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

/** BLE door: the whitelist from the server, the list, the door opened by an encrypted advertisement and the record uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DoorJobTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.login("13800138000");
        // Permissions, the mounted storage state and the enabled GPS provider are global shadow
        // state, so they are set before any activity is built.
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
    public void whitelistedDoorsOpenOneAfterAnotherAndTheirRecordsAreUploaded() throws Exception {
        // deepCopy gives an independent copy of the first whitelist entry, so overriding
        // terminalId, mac and installPlace leaves the original untouched. The later assertion
        // expects exactly two filtered entries.
        com.google.gson.JsonObject gate = server.data().getAsJsonArray("whitelist").get(0).getAsJsonObject().deepCopy();
        gate.addProperty("terminalId", "S2007C0001");
        gate.addProperty("mac", "C0:00:00:00:20:07");
        gate.addProperty("installPlace", "东门");
        server.data().getAsJsonArray("whitelist").add(gate);
        UUID service = UUID.fromString("00000b0b-0000-1000-8000-00805f9b34fb");
        // Both terminals pass one UUID as service, write and notify UUID, so FakeTerminal makes a
        // single characteristic do both jobs.
        FakeTerminal east = new FakeTerminal("C0:00:00:00:20:07", "S2007C0001", service, service, service);
        FakeTerminal south = new FakeTerminal("C0:00:00:00:19:07", "S1907B0001", service, service, service);
        // Multiple advertisement support is switched on before the activity starts; a later check
        // counts the advertisement requests made on this adapter's advertiser.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        BleDoorMainActivity door = Robolectric.buildActivity(BleDoorMainActivity.class).setup().get();
        assertEquals("13800138000", HttpUtil.loginPhone);
        RecyclerView list = door.findViewById(R.id.recycler_white_list);
        // The whitelist arrives asynchronously from the server, so the test polls until the
        // manager holds the filtered array instead of reading it right after setup.
        TestServer.await(() -> BleDoorManager.getInstance().getFilterWhitelistDataBeans() != null);
        assertEquals(2, BleDoorManager.getInstance().getFilterWhitelistDataBeans().length);
        // FakeTerminal.advertise delivers only to scan callbacks that exist when it is called, so
        // the app's scan must be registered first or the advertisement is lost.
        TestServer.await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // A strong -38 signal from the east gate; the first upload must carry this terminal's MAC.
        east.advertise(-38, new byte[]{2, 1, 6});
        TestServer.await(() -> server.uploads.size() == 1);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount() > 0);
        assertTrue(server.uploads.get(0).contains("terminalMac=C0:00:00:00:20:07"));
        // the record hand-off that follows the opening, and then the next door
        long end = System.currentTimeMillis() + 8000;
        // Each round advertises the south gate at a weak -70 and then a strong -40. It idles the
        // main looper for 200 ms of shadow time and sleeps 200 ms of real time, repeating for up
        // to 8 seconds until a second upload appears.
        while (server.uploads.size() < 2 && System.currentTimeMillis() < end) {
            south.advertise(-70, new byte[]{2, 1, 6});
            south.advertise(-40, new byte[]{2, 1, 6});
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(200);
        }
        // The latest upload is checked rather than a fixed index, since one round may add more
        // than one upload.
        assertTrue(server.uploads.get(server.uploads.size() - 1).contains("terminalMac=C0:00:00:00:19:07"));
        assertTrue(list.getAdapter() != null);
    }
}
