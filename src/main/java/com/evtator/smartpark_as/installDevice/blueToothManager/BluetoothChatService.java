/*
 * Keeps one RFCOMM connection at a time to a terminal and turns its traffic into handler messages.
 * connectRemoteAddress stops any current link and dials on a new thread. connected hands the
 * socket to a ConnectedThread only if that dial is still the latest one. The reader thread copies
 * each chunk and posts it to the main thread, where received parses it into bundles for the UI.
 * Writes go straight to the socket from the caller's thread, and stop closes the link.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * The classic-Bluetooth (RFCOMM, serial port profile) link to an install terminal, the twin
 * of the TCP link NetChatServer. Frames go out through BluetoothSendRecv.combineData; each reply
 * segment reaches the UI handler as MESSAGE_READ with its action and data, connect state changes
 * as MESSAGE_DEVICE_CONNECT_OK / _FAIL / _LOST with the address under DEVICE_ADDRESS.
 */
@SuppressLint("MissingPermission")
public class BluetoothChatService implements ChatServiceIface {
    private static final String Tag = "BluetoothChatService";
    /**
     * The standard serial port profile UUID, so the terminal must offer an SPP service record.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final BluetoothChatService instance = new BluetoothChatService();
    /**
     * Parsing and delivery of received data run on the main looper, so received never runs
     * concurrently with itself.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler mUIhandler;
    private Context mContext;
    private ConnectedThread mConnectedThread;
    private Thread mConnectThread;

    public static BluetoothChatService getInstance() {
        return instance;
    }

    @Override
    public synchronized void init(Context ctx, Handler h) {
        // Keeps the application context, so the static singleton holds no activity.
        mContext = ctx == null ? null : ctx.getApplicationContext();
        mUIhandler = h;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void scan() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null && adapter.isEnabled()) {
            // A running discovery is cancelled first, so startDiscovery begins a fresh scan.
            if (adapter.isDiscovering()) adapter.cancelDiscovery();
            adapter.startDiscovery();
        }
    }

    public void connectBlueMACDevice(String mac) {
        connectRemoteAddress(mac);
    }

    @Override
    public synchronized void connectRemoteAddress(final String addr) {
        BluetoothAdapter adapter = adapter();
        // The address is accepted in either case and upper-cased for the adapter. A null or
        // malformed address, or no adapter, reports CONNECT_FAIL at once and leaves the current
        // link alone.
        if (addr == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(addr.toUpperCase())) {
            report(MESSAGE_DEVICE_CONNECT_FAIL, addr);
            return;
        }
        // Dropping the old link first keeps at most one connection live. It also clears
        // mConnectThread, so an earlier dial still in progress discards its socket when it
        // finishes.
        stop();
        final BluetoothDevice device = adapter.getRemoteDevice(addr.toUpperCase());
        report(MESSAGE_DEVICE_CONNECTTING, addr);
        mConnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    // Discovery slows a connect, so it is cancelled first. connect then blocks
                    // until the link is up or fails.
                    adapter().cancelDiscovery();
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    connected(socket, device.getAddress());
                } catch (IOException e) {
                    Log.e(Tag, "connect " + addr + " failed", e);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    report(MESSAGE_DEVICE_CONNECT_FAIL, addr);
                }
            }
        });
        mConnectThread.start();
    }

    private synchronized void connected(BluetoothSocket socket, String address) throws IOException {
        // Only the thread that is still mConnectThread may install its socket. A dial superseded
        // by stop or by a newer connect closes its socket and reports nothing. An IOException
        // while opening the streams goes back to the dialing thread, which closes the socket and
        // reports CONNECT_FAIL.
        if (Thread.currentThread() != mConnectThread) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return;
        }
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket, address);
        mConnectedThread.start();
        report(MESSAGE_DEVICE_CONNECT_OK, address);
    }

    private void report(int what, String address) {
        final Handler h;
        // The handler is read under the lock but the message is sent outside it, so sending never
        // holds the service lock.
        synchronized (this) {
            h = mUIhandler;
        }
        if (h == null) return;
        Message msg = h.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_ADDRESS, address);
        msg.setData(bundle);
        h.sendMessage(msg);
    }

    private void received(byte[] frame) {
        // One chunk can yield several bundles or none. Every bundle goes to terminalSendToUI, but
        // only bundles with an action become MESSAGE_READ.
        List<Bundle> bundles = BluetoothSendRecv.recv_parse(frame);
        if (bundles == null) return;
        Handler h;
        synchronized (this) {
            h = mUIhandler;
        }
        for (Bundle bundle : bundles) {
            if (mContext != null) BluetoothSendRecv.terminalSendToUI(mContext, bundle);
            if (h != null && bundle.getString(BluetoothSendRecv.KEY_ACTION) != null) {
                Message msg = h.obtainMessage(MESSAGE_READ);
                msg.setData(bundle);
                h.sendMessage(msg);
            }
        }
    }

    @Override
    public void write(byte[] out) {
        // Takes the current link under the lock and writes outside it. With no link the bytes are
        // dropped silently, and the write blocks the caller's thread.
        ConnectedThread t;
        synchronized (this) {
            t = mConnectedThread;
        }
        if (t != null) t.write(out);
    }

    private void send(Bundle bundle) {
        write(BluetoothSendRecv.combineData(bundle));
    }

    public void cfg_net_req(Bundle bundle) {
        send(bundle);
    }

    public void terminal_reg(Bundle bundle) {
        send(bundle);
    }

    public void terminal_reg_start(Bundle bundle) {
        send(bundle);
    }

    public void terminal_info_req(Bundle bundle) {
        send(bundle);
    }

    public void s1909_btkeyboard_req(Bundle bundle) {
        send(bundle);
    }

    @Override
    public synchronized String getConnectedAddress() {
        return mConnectedThread == null ? null : mConnectedThread.address;
    }

    @Override
    public synchronized void stop() {
        // Clearing mConnectThread is what makes a pending dial discard its socket in connected.
        // The dialing thread itself is not interrupted.
        mConnectThread = null;
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    @Override
    public int send_keys(int key_code) {
        // Returns -1 when nothing is connected. Otherwise it returns 0 once the frame is handed to
        // write, even if that write then fails.
        if (getConnectedAddress() == null) return -1;
        write(BluetoothSendRecv.combineData(key_code));
        return 0;
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        final String address;
        private final InputStream in;
        private final OutputStream out;
        private volatile boolean canceled;

        ConnectedThread(BluetoothSocket socket, String address) throws IOException {
            this.socket = socket;
            this.address = address;
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        @Override
        public void run() {
            // The buffer is reused for every read, so each chunk is copied before it is posted. A
            // chunk is whatever read returned, not necessarily one whole frame.
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int n = in.read(buffer);
                    if (n < 0) throw new IOException("end of stream");
                    if (n > 0) {
                        final byte[] frame = new byte[n];
                        System.arraycopy(buffer, 0, frame, 0, n);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                received(frame);
                            }
                        });
                    }
                } catch (IOException e) {
                    // canceled tells a deliberate close from a dropped link. After stop or cancel
                    // the failed read is silent. Otherwise the thread clears itself as the current
                    // link, if it still is, and reports CONNECT_LOST.
                    if (!canceled) {
                        synchronized (BluetoothChatService.this) {
                            if (mConnectedThread == this) mConnectedThread = null;
                        }
                        report(MESSAGE_DEVICE_CONNECT_LOST, address);
                    }
                    cancel();
                    break;
                }
            }
        }

        void write(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                // A failed write is only logged; any loss of the link is reported, if at all, by
                // the reader thread.
                Log.e(Tag, "write failed", e);
            }
        }

        void cancel() {
            // Set before the close, so the read that the close unblocks is treated as deliberate.
            canceled = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
