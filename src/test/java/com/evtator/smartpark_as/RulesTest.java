/*
 * Pins the pure rules beneath the Bluetooth and server jobs: checksums, firmware block splitting,
 * device type from the advertised name, MAC suffix matching, whitelist filtering, URL building and
 * AES round trips. Each test calls static helpers or small objects directly with fixed inputs. The
 * URL test is the only one that touches shared state, the static HttpUtil.hostType, and it sets
 * that back to 0 before it ends.
 */
package com.evtator.smartpark_as;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.clj.fastble.data.BleDevice;
import com.evtator.smartpark_as.bleDevConnect.DataUtil;
import com.evtator.smartpark_as.bleDoor.DeviceUtils;
import com.evtator.smartpark_as.bleDoor.WhitelistDataBeanData;
import com.evtator.smartpark_as.bleDoor.WhitelistFilter;
import com.evtator.smartpark_as.installDevice.net.UrlUtils;
import com.evtator.smartpark_as.upgradeTerminal.Crc32c;
import com.evtator.smartpark_as.upgradeTerminal.DataSplitUtils;
import com.evtator.smartpark_as.upgradeTerminal.UpgradeManager.LOCK_TYPE;
import com.evtator.smartpark_as.utils.AES;
import com.evtator.smartpark_as.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** The frame, device and URL rules the BLE and server jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void checksumsMatchTheirStandardCheckValues() {
        // Both checksums run over the nine ASCII digits 1 to 9. Crc32c must give 0xE3069283 and
        // the table CRC must give 0xF4.
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        Crc32c crc = new Crc32c();
        crc.update(check, 0, check.length);
        assertEquals(0xE3069283L, crc.getValue());
        assertEquals((byte) 0xF4, DataUtil.CRC_Table(check));
    }

    @Test
    public void firmwareSplitsIntoPlainBlocks() {
        DataSplitUtils split = new DataSplitUtils();
        // 10000 bytes in blocks of 0x1000 (4096) split into 4096 + 4096 + 1808, so there are three
        // packs.
        split.splitWrite(new byte[10000], 0x1000);
        assertEquals(3, split.getTotalPackCount());
        assertEquals(4096, split.getPackData().length);
        // After one pack has been taken, two remain.
        assertEquals(2, split.getRetainPackCount());
        assertEquals(4096, split.getPackData().length);
        assertEquals(1808, split.getPackData().length);
        // Once all three packs have been taken, getPackData returns null.
        assertNull(split.getPackData());
    }

    private static BleDevice named(String name) {
        // Robolectric's default adapter hands back a device for this address, and the shadow sets
        // the advertised name that getDeviceType reads.
        android.bluetooth.BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:C1:38:00:00:99");
        shadowOf(d).setName(name);
        return new BleDevice(d);
    }

    @Test
    public void deviceTypeComesFromTheAdvertisedName() {
        assertEquals(LOCK_TYPE.PL2212, DeviceUtils.getDeviceType(named("PL2212")));
        // Name matching ignores case, as "pl2112_ota" maps to PL2112_OTA. A name with an "-OTA"
        // suffix such as "S2116-OTA" maps to the plain S2116 type, and an unknown name gives
        // INVALID.
        assertEquals(LOCK_TYPE.PL2112_OTA, DeviceUtils.getDeviceType(named("pl2112_ota")));
        assertEquals(LOCK_TYPE.S2116, DeviceUtils.getDeviceType(named("S2116-OTA")));
        assertEquals(LOCK_TYPE.INVALID, DeviceUtils.getDeviceType(named("Speaker")));
        assertTrue(DeviceUtils.isOTADevice(LOCK_TYPE.PL2112_OTA));
        assertFalse(DeviceUtils.isOTADevice(LOCK_TYPE.PL2112));
        assertEquals("S1907-3", DeviceUtils.getDeiveTypeStr(LOCK_TYPE.S1907_3_OTA));
        assertNull(DeviceUtils.getDeiveTypeStr(LOCK_TYPE.INVALID));
        assertTrue(DeviceUtils.checkDeviceType(6));
        assertFalse(DeviceUtils.checkDeviceType(8));
        // Only the last three bytes are compared, ignoring case and separator. 00:00:99 matches in
        // both addresses here, while 00:01:99 does not.
        assertTrue(DataUtil.checkMatchMacLst3Bytes("a4:c1:38:00:00:99", "FF-FF-FF-00-00-99"));
        assertFalse(DataUtil.checkMatchMacLst3Bytes("A4:C1:38:00:00:99", "A4:C1:38:00:01:99"));
    }

    private static WhitelistDataBeanData door(String id, String allow, String refuse) throws Exception {
        // Builds one whitelist entry from JSON. The allow and refuse arguments are spliced in as
        // the contents of the timeallow and timerefuse arrays.
        return new WhitelistDataBeanData(new JSONObject("{\"terminalId\":\"" + id + "\",\"mac\":\"C0:00:00:00:00:01\","
                + "\"timeallow\":[" + allow + "],\"timerefuse\":[" + refuse + "]}"));
    }

    @Test
    public void whitelistKeepsDoorsOpenNowAndDropsRefusedOrExpiredOnes() throws Exception {
        // The year is read at run time, so the expired entry stays last year whenever the test
        // runs.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String always = "{\"weeks\":\"\",\"startTime\":\"00:00\",\"endTime\":\"23:59\"}";
        String lastYear = "{\"startyear\":\"" + (year - 1) + "\",\"endyear\":\"" + (year - 1) + "\",\"startmonth\":\"1\",\"endmonth\":\"12\",\"startday\":\"1\",\"endday\":\"31\",\"weeks\":\"\"}";
        // Four entries go in and only one comes out. The two A entries collapse into one, B only
        // allows last year, and C is refused on all seven weekdays around the clock.
        WhitelistDataBeanData[] kept = WhitelistFilter.filterWhiteList(new WhitelistDataBeanData[]{
                door("A", always, ""), door("A", always, ""), door("B", lastYear, ""),
                door("C", always, "{\"weeks\":\"1,2,3,4,5,6,7\",\"startTime\":\"00:00\",\"endTime\":\"23:59\"}")});
        assertEquals(1, kept.length);
        assertEquals("A", kept[0].getTerminalId());
    }

    @Test
    public void urlsCarryTheEnvironmentHostAndEscapedRepeatedParameters() throws Exception {
        HttpUtil.hostType = 2;
        assertEquals("http://127.0.0.1:18080/charge/customer/api/v1/sms/send.htm?phoneNumber=138%2000%26x%3D1", HttpUtil.makeSmsUrl("138 00&x=1"));
        String reg = UrlUtils.getTerminalRegUrl("440300", null, "AA:BB", "公司", "大门", "S1909", 1.5, 2.5, -1,
                new String[]{"p1", "p2"}, new String[]{"v1", "v2"}, null);
        // Array parameters are written as repeated keys, one pair per element, in order.
        assertTrue(reg, reg.contains("paramId=p1&paramId=p2"));
        assertTrue(reg.contains("paramValue=v1&paramValue=v2"));
        assertFalse(reg.contains("businessType"));
        // Restores the static host type to 0, the value TestServer.start also sets.
        HttpUtil.hostType = 0;
        // the user parameter of the H5 pages decrypts back to the account
        assertEquals("13800138000", new org.json.JSONObject(AES.decrypt(AES.toJsonEncrypt_aes("13800138000", "pw", 2))).optString("phone"));
        // Decrypting text that is not a valid ciphertext gives null instead of throwing.
        assertNull(AES.decrypt("00ff"));
    }
}
