package com.evtator.smartpark_as;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The stubs/server backend on the port the app's host settings name, fresh per test. */
public final class TestServer {
    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        if (server != null) server.stop();
        server = new StubServer(StubServer.PORT, "stubs/server/data.json").start();
        HttpUtil.hostType = 0;
        MemoryUserInfo.cleanAllMemoryData();
        return server;
    }

    public static StubServer server() {
        return server;
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds (network replies arrive on it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Ends the BLE singletons' scan and link, so the next test starts them afresh in its own application. */
    public static void resetBle() throws Exception {
        java.lang.reflect.Field f = com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager.class.getDeclaredField("mInstantManager");
        f.setAccessible(true);
        com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager manager = (com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager) f.get(null);
        if (manager != null) {
            manager.stopBle();
            manager.disconnect();
            manager.deleteObserver();
            f.set(null, null);
        }
    }

    /** Runs the main looper for a while, for replies nothing on screen waits for. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Logs the seeded user in on the server and stores the account as the app does. */
    public static JsonObject login(String phone) throws Exception {
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        UserInfoData data = new UserInfoData(RuntimeEnvironment.getApplication());
        data.setUserInfoPhoneData(phone);
        data.setUserInfoPasswordData(user.get("password").getAsString());
        final boolean[] done = {false};
        com.evtator.smartpark_as.utils.NetWorkManager.get(HttpUtil.getAuthUrl(phone, user.get("password").getAsString(), 2), null,
                new com.evtator.smartpark_as.utils.NetWorkManager.NetWorkCallBack() {
                    @Override
                    public void onSuccess(int s, cz.msebera.android.httpclient.Header[] h, byte[] b) {
                        JsonObject u = com.google.gson.JsonParser.parseString(new String(b)).getAsJsonObject().getAsJsonObject("user");
                        MemoryUserInfo.userid = u.get("userId").getAsString();
                        MemoryUserInfo.token = u.get("token").getAsString();
                        done[0] = true;
                    }

                    @Override
                    public void onFail(int s, cz.msebera.android.httpclient.Header[] h, byte[] b, Throwable t) {
                    }
                });
        await(() -> done[0]);
        return user;
    }
}
