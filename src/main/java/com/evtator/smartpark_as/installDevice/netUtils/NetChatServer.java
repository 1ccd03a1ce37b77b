/*
 * Finds and talks to TCP servers on port 5888 in the phone's Wi-Fi subnet. init() must run first,
 * because scan() reads the Wi-Fi address through the stored Context. scan() queues one PingThread
 * for each host 1 to 254 into a pool of 30 threads. A host is reported only if it answers a ping
 * and accepts a TCP connection, and the last thread to finish reports the end of the scan.
 * connectServer() tears down any earlier link and starts a ConnectThread; on success it stores the
 * socket and calls connected(), which starts a ConnectedThread that reads until the link drops.
 * Results go to the private handler, which forwards all but scan failures to the UI handler.
 */
package com.evtator.smartpark_as.installDevice.netUtils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothSendRecv;
import com.evtator.smartpark_as.installDevice.blueToothManager.ChatServiceIface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sets up and manages TCP connections with devices on the local network.
 * It scans the local subnet by ping, has a thread for connecting with a
 * server, and a thread that keeps the connection while connected.
 */
public class NetChatServer implements ChatServiceIface{
    /**
     * Created eagerly and returned by getInstance(), but the constructor is public, so other
     * instances can still be made.
     */
    private static NetChatServer instance = new NetChatServer();
    /**
     * These internal codes are translated by the handler: 1 becomes 5, 2 becomes 4, 3 becomes 9
     * and 5 becomes 10, while 4 is only logged.
     */
    public static final int MSG_CONNECT_FAIL = 1;
    public static final int MSG_CONNECT_OK = 2;
    public static final int MSG_SCAN_SERVER_OK = 3;
    public static final int MSG_SCAN_SERVER_FAIL = 4;
    public static final int MSG_SCAN_FINISH = 5;
    public static final String SERVER_IP = "serverip";
    private Context ctx;
    /**
     * The same port is used by the scan probe in sendMsg and by the connection in ConnectThread.
     */
    private int SERVERPORT = 5888;
    private String ping = "ping -c 1 -w 1 ";
    private int pingIndex;

	/**
	 * Published by ConnectThread under the instance lock and used by send_key; null means there is
	 * no live link.
	 */
	Socket mConnectedSocket = null;
	private  String mConnectIP = null;
	private ConnectedThread mConnectedThread = null;
    private ConnectThread mConnectThread = null;

	private String Tag = "NetTool";
    // Member fields
    private Handler mUIhandler = null;
    /**
     * Counts queued or running ping tasks; a nonzero value means a scan is in progress. It is
     * changed only through the synchronized helpers below, apart from the reset in stop().
     */
    private int mCurPingThreadCount = 0;

    public NetChatServer() {
    }


	/**
	 * Returns 0 when the key frame was written and -1 when there is no socket or the write failed.
	 * A failure also posts MSG_CONNECT_FAIL carrying the connected thread's IP, or null if there
	 * is none.
	 */
	public int send_key(int key)
    {
		int num ;
		num = -1; 
    	if( mConnectedSocket != null )
    	{
			try {
				OutputStream outputStream = mConnectedSocket.getOutputStream();
				num = send_keys(key,outputStream);
			} catch (Exception e) {
				e.printStackTrace();
				Message.obtain(handler,
						MSG_CONNECT_FAIL,
						getConnectedAddress()).sendToTarget();
			}
    	}
    	return num;
    }
    /**
     * The key is turned into a byte frame by BluetoothSendRecv.combineData and written in one
     * call; the IOException is rethrown so send_key can report the failure.
     */
    private int send_keys(final int key,OutputStream mmOutStream) throws IOException
    {
    	byte[] inbuf = BluetoothSendRecv.combineData(key);
    	try {
			mmOutStream.write(inbuf);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
    	return 0;
    }
    // Forwards the internal messages to the UI handler (what codes 5, 4, 9, 10)
    private Handler handler = new Handler()
    {
        // Each forwarded message carries the address as a Bundle string under "device_name". The
        // lock keeps mUIhandler from being swapped by SetUIHandler in the middle of a send.
        public void dispatchMessage(android.os.Message msg)
        {
        	switch (msg.what) {
            case MSG_CONNECT_FAIL:
            	Log.e(Tag,"MSG_CONNECT_FAIL "+msg.obj);
            	String server_addr = (String)msg.obj;
                synchronized (NetChatServer.this) {
                	if( mUIhandler != null )
                	{
                		Message mmsg = mUIhandler.obtainMessage(5); 
                		Bundle mBundle = new Bundle(); 
                		mBundle.putString("device_name", server_addr); 
                		mmsg.setData(mBundle); 
                		mUIhandler.sendMessage(mmsg);
                	}
                }
                break;
            case MSG_CONNECT_OK:
            	Log.e(Tag,"MSG_CONNECT_OK "+msg.obj);
            	String server_ip = (String)msg.obj;
            	synchronized (NetChatServer.this) {
            		if( mUIhandler != null )
            		{
            			Message mmsg = mUIhandler.obtainMessage(4); 
            			Bundle mBundle = new Bundle(); 
            			mBundle.putString("device_name", server_ip); 
            			mmsg.setData(mBundle); 
            			mUIhandler.sendMessage(mmsg);
            		}
            	}
            	break;
            case MSG_SCAN_SERVER_OK:
            	Log.e(Tag,"扫描到主机："+msg.obj);
            	String scanAnounce = (String)msg.obj;
            	synchronized (NetChatServer.this) {
            		if( mUIhandler != null )
            		{
            			Message mmsg = mUIhandler.obtainMessage(9); 
            			Bundle mBundle = new Bundle(); 
            			mBundle.putString("device_name", scanAnounce); 
            			mmsg.setData(mBundle); 
            			mUIhandler.sendMessage(mmsg);
            		}
            	}
            	break;
            case MSG_SCAN_SERVER_FAIL:
            	Log.e(Tag,"主机失败："+msg.obj);
            	break;
            case MSG_SCAN_FINISH:
            	Log.e(Tag,"scan all over!!!");
                synchronized (NetChatServer.this) {
                	if( mUIhandler != null )
                	{
                		Message mmsg = mUIhandler.obtainMessage(10); 
                		mUIhandler.sendMessage(mmsg);
                	}
                }
            	break;
            default:
            	break;
            }
        };
  
    };
    /**
     * This thread initiates a Network connection.
     */
    class ConnectThread extends Thread
    {
        private String mServerIP;
        /**
         * The socket is created unconnected so that cancel() can close it while connect() is still
         * blocked, which makes connect() throw.
         */
        Socket socket = new Socket();
        public ConnectThread(String serverIP) {
            mServerIP = serverIP;
        }

        public void run()
        {
        	try {    			
        		// No timeout is passed, so this blocks until the system gives up or cancel()
        		// closes the socket.
        		socket.connect(new InetSocketAddress(mServerIP, SERVERPORT));
        		synchronized (NetChatServer.this) {
        			// If connectServer() started a newer thread, or cancel() closed this socket
        			// while it was connecting, the socket is dropped instead of being published.
        			if (mConnectThread != ConnectThread.this || socket.isClosed()) {
        				socket.close();
        				return;
        			}
        			mConnectedSocket = socket;
        			connected(mServerIP);
        		}
			} catch(Exception e) {  
				System.out.println("You are trying to connect to an unknown host!");  
				if(socket!=null){
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// The failure is reported with the target IP, which the handler forwards to the UI
				// as code 5.
				connectionLost(mServerIP);
			} finally {
				Log.e(Tag, "Socket over!!!");
				synchronized (NetChatServer.this) {
					// The field is cleared only if it still points to this thread, so a newer
					// ConnectThread is not lost.
					if (mConnectThread == ConnectThread.this) {
						mConnectThread = null;
					}
				}
			}
        }

        public void cancel() {
        	if( socket != null )
        	{
        		try {
        			socket.close();
        		} catch (IOException e) {
        			Log.e(Tag, "close() of connect socket failed", e);
        		}
        	}
        }
    }

    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    class ConnectedThread extends Thread
    {
    	/**
    	 * Set by cancel() before the socket is closed, so run() can tell a requested close from a
    	 * dropped link.
    	 */
    	private boolean cancel = false;
        private final Socket mmSocket;
        private String mIp;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(Socket socket, String ipAddress) {
            mmSocket = socket;
            mIp = ipAddress;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the socket input and output streams
            try {
            	tmpIn = mmSocket.getInputStream();
            	tmpOut = mmSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(Tag, "temp sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }
        synchronized void user_cancel()
        {
        	cancel = true;
        }
        synchronized boolean is_canceled()
        {
        	return cancel;
        }
        public void run() {
            Log.i(Tag, "BEGIN mConnectedThread");
            byte[] buffer = new byte[1024];
            int bytes;

            while (true) {
                // Keep listening to the InputStream while connected
                try {
                    // Read from the InputStream
                	bytes = mmInStream.read(buffer);
                	// read() returns -1 when the remote side has closed its end of the stream.
                	if( bytes < 0 )
                	{
                		// The remote side closed the connection
                		if(!is_canceled()){
                			connectionLost(mIp);
                		}
                		break;
                	}
                	synchronized(this)
                	{
                		if( bytes > 0 && bytes <= 1024 )
                		{
                			byte[] buf = new byte[bytes];
                			System.arraycopy(buffer, 0, buf, 0, bytes);
                		}
                	} 
                } catch (IOException e) {
                    Log.e(Tag, "disconnected", e);
                    if(!is_canceled()){
                        connectionLost(mIp);
                    }
                    break;
                }
            }
    		Log.e(Tag, "ConnectedThread over!!!");
        }

        /**
         * Write to the connected OutStream.
         * @param buffer  The bytes to write
         */
        public void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                synchronized(this)
                {
                }
            } catch (IOException e) {
                Log.e(Tag, "Exception during write", e);
            }
        }

        public void cancel() {
        	// The flag is raised before the socket is closed, so the read that then fails in run()
        	// is not reported as a lost connection.
        	user_cancel();
        	if( mmSocket != null )
        	{
        		try {
        			mmSocket.close();
        		} catch (IOException e) {
        			Log.e(Tag, "close() of connect socket failed", e);
        		}
        	}
        }
    }
    /**
     * Probes ip:SERVERPORT by opening a TCP connection and closing it at once. On success it posts
     * MSG_SCAN_SERVER_OK and returns 0; any exception returns -1.
     */
    private  int sendMsg(String ip ,String message){
    	int ret;
    	ret = -1;
        Socket socket = null;  
		 try {
			 socket = new Socket(ip, SERVERPORT); 
			 Log.e(Tag,"1 "+socket.isConnected());
			 Log.e(Tag,"2222");
			 Message.obtain(handler,
					 MSG_SCAN_SERVER_OK,
					 ip).sendToTarget();
				ret = 0;
			} catch(Exception e) {  
				Log.e(Tag, "You are trying to connect to an unknown host!");  
				ret =  -1;
			} finally {  
				if( socket !=null ){
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}  
        return ret; 
    }
    /**
     * Drains stdout and then stderr of the process into a string of the form
     * "\nstdout:\n...stderr:\n...". Reading the output before waitFor() keeps the child from
     * blocking on a full pipe. The readers and the process's input stream are closed even if
     * reading fails.
     */
    private String do_exec(Process process) 
	{ 
        String result = "\n"; 
        BufferedReader stdout_result = null ,stderr_result = null; 
        try { 
            stdout_result = new BufferedReader(new InputStreamReader(process.getInputStream())); 
            String line = null; 
            result += "stdout:\n"; 
            while ((line = stdout_result.readLine()) != null) { 
                result += line + "\n"; 
            } 
            stderr_result = new BufferedReader(new InputStreamReader(process.getErrorStream())); 
            result += "stderr:\n"; 
            while ((line = stderr_result.readLine()) != null) { 
                result += line + "\n"; 
            } 
            
        } catch (IOException e) { 
            e.printStackTrace(); 
        } finally { 
            try { 
                if( stdout_result != null )
                	stdout_result.close(); 
                if( stderr_result != null )
                	stderr_result.close(); 
                process.getOutputStream().close(); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } 
        } 
        return result; 
    }
    private  synchronized void IncThreadCount()
    {
    	mCurPingThreadCount++;
		Log.e(Tag,"IncThreadCount "+mCurPingThreadCount);
    }
    private  synchronized void DecThreadCount()
    {
    	mCurPingThreadCount--;
		Log.e(Tag,"DecThreadCount "+mCurPingThreadCount);
    }
    private synchronized int getThreadCount()
    {
    	return mCurPingThreadCount;
    }
    /**
     * The decrement and the test run under one lock, so only the task that brings the count to
     * zero posts MSG_SCAN_FINISH.
     */
    private synchronized boolean decThreadCountReachesZero()
    {
    	DecThreadCount();
    	return mCurPingThreadCount == 0;
    }

    /**
     * Subnet prefix ending in a dot, such as "192.168.1.". It is set in scan() before any task is
     * queued and read by every PingThread.
     */
    private String locAddress; 
    class PingThread extends Thread { 
        
        /**
         * Host number from 1 to 254; it is appended to locAddress to form the target address.
         */
        public int j; 
         private Runtime run = Runtime.getRuntime(); 
        private Process proc = null; 
        @Override
        public void run() { 
        	// The count is raised by scan() before the task is queued, so the DecThreadCount in
        	// finally always balances it.
            // "-c 1 -w 1" sends one packet with a one-second deadline; exit status 0 means a reply
            // came back.
            String ping2 = ping + locAddress + j ;
            String meassge2 = locAddress + j ;
            int status = -1;
            try { 
            	Log.e(Tag,"p "+ping2);
                proc = run.exec(ping2); 
                do_exec(proc);
                try {
					 // If the wait is interrupted, status stays -1 and the host is reported as a
					 // failure.
					 status = proc.waitFor();
				} catch( InterruptedException e) {
					Log.e(Tag,"InterruptedException:"+ping2);
					e.printStackTrace();
				}
                
                if (status == 0) {
                    Log.e(Tag,"连接成功"+meassge2);
                	// A ping reply is not enough: the host counts as a server only if a TCP
                	// connection to SERVERPORT also succeeds.
                	// sendMsg posts MSG_SCAN_SERVER_OK itself on success.
                	if (sendMsg(meassge2,"scan"+getLocAddress()+" ( "+Build.MODEL+" ) ") != 0){
                    	Message.obtain(handler,
                    			MSG_SCAN_SERVER_FAIL,
                    			meassge2).sendToTarget();
                    }
                } else { 
                	Message.obtain(handler,
                			MSG_SCAN_SERVER_FAIL,
                			meassge2).sendToTarget();
                } 
            } catch (IOException e) { 
                e.printStackTrace(); 
            	Log.e(Tag,"IOException:"+ping2);
                return ;
            } finally { 
               
                if(proc != null){
                	// The ping process is destroyed on every path, including after an IOException
                	// from exec().
                	proc.destroy(); 
                }
                if( decThreadCountReachesZero() )
                	Message.obtain(handler,
                			MSG_SCAN_FINISH,
                			meassge2).sendToTarget();

            } 
        } 
        
    } 
    ExecutorService executorService = null;
    /**
     * Blocks for up to about two seconds: one second for queued tasks to finish, then one more
     * second after shutdownNow() interrupts them.
     */
    private void shutdownAndAwaitTermination(ExecutorService pool) {
    	pool.shutdown(); // Disable new tasks from being submitted
    	try {
    		// Wait a while for existing tasks to terminate
    		if (!pool.awaitTermination(1, TimeUnit.SECONDS)) {
    			pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
    			if (!pool.awaitTermination(1, TimeUnit.SECONDS))
    				System.err.println("Pool did not terminate");
    		}
    	} catch (InterruptedException ie) {
    		// (Re-)Cancel if current thread also interrupted
    		pool.shutdownNow();
    		// Preserve interrupt status
    		Thread.currentThread().interrupt();
    	}
    }
    
	@Override
	public  synchronized void scan() {
    	
    	Log.e(Tag,"scan");
    	// A new scan is refused until all 254 tasks of the previous one have finished, or until
    	// stop() resets the count.
    	if( getThreadCount() != 0 )
    	{
        	Log.e(Tag,"scan is already running !!!"+getThreadCount());
    		return;
    	}
    	if( executorService == null )
    	{
        	Log.e(Tag,"newFixedThreadPool");
    		// The pool is created once and reused by later scans until stop() shuts it down and
    		// clears it.
    		executorService = Executors.newFixedThreadPool(30);
    	}
    	Log.e(Tag,"getLocAddrIndex");
    	locAddress = getLocAddrIndex();
    	// getLocAddrIndex() gives null when Wi-Fi is off, so no tasks are queued and no finish
    	// message is sent.
    	if( locAddress == null || locAddress.equals("") )
    	{
    		return;
    	}
    	Log.e(Tag,"locAddress "+locAddress);
    	// Only host numbers 1 to 254 of the last octet are tried; 0 and 255 are skipped.
    	for( int i = 1 ; i < 255 ; i++ )
    	{
    		
    		pingIndex = i;
    		PingThread pingThread = new PingThread(); 
    		pingThread.j = pingIndex;
    		// The count is raised before execute(), so a fast task cannot bring it to zero while
    		// more tasks are still being queued.
    		IncThreadCount();
    		executorService.execute(pingThread);
    	}
    }

    /**
     * Converts an IPv4 address stored as int (lowest byte first) to dotted form.
     */
    private String intToIp(int i) {       
        return  (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    } 
	public  String getLocAddress() { 
	    // ctx must have been set through init() or setContext() before this call.
	    WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
	 
	    if (!wifiManager.isWifiEnabled()) {
	    	return "";
	    }
  
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    int ipAddress = wifiInfo.getIpAddress();   
	    String ip = intToIp(ipAddress);   
	    System.out.println("本机IP:" + ip);
	    return ip;
	}

    public  String getLocAddrIndex() { 
    	String locAddress = getLocAddress();
    	if( !locAddress.equals("") )
    		return locAddress.substring(0, locAddress.lastIndexOf(".") + 1);
    	return null;
	}

    public String getLocDeviceName() {
    	return Build.MODEL;
    }
    
    /**
     * Stop all threads
     */
    @Override
    public void stop() {
        Log.e(Tag, "stop");
        // cancel() raises the cancel flag before closing the socket, so this teardown does not
        // post MSG_CONNECT_FAIL.
        if (mConnectedThread != null) {mConnectedThread.cancel(); mConnectedThread = null;}
        if( mConnectedSocket != null )
        {
    		try {
    			mConnectedSocket.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        	mConnectedSocket = null;
        }
        // The reader thread is cancelled before the shared socket is closed.
        if (mConnectThread != null) {mConnectThread.cancel(); mConnectThread = null;}
        if( executorService != null )
        {
        	shutdownAndAwaitTermination(executorService);
        	executorService = null;	
        	// The count is reset so that scan() accepts a new run after the pool has been torn
        	// down.
        	mCurPingThreadCount = 0;
        }
    }

    @Override
    public String
    getConnectedAddress() {
    	String retString = null;
        // The address of the current reader thread; it is null when no link has been set up.
        if(mConnectedThread != null){ 
        	retString = mConnectedThread.mIp;
        }
        return retString;
    
    }

    /**
     * Start the ConnectedThread to begin managing the network connection
     * @param mIp  The IP address of the connected server
     */
    public synchronized void
    connected(String mIp) {
        // The guard returns without starting a reader or posting MSG_CONNECT_OK when no socket has
        // been published.
        if(mConnectedSocket == null){
            return;
        }
    	// Start the thread to manage the connection and perform transmissions
    	mConnectedThread = new ConnectedThread(mConnectedSocket, mIp);
        mConnectedThread.start();
        // The success message goes through the private handler, which forwards it to the UI as
        // code 4 with the IP.
        this.handler.obtainMessage(MSG_CONNECT_OK, mIp).sendToTarget();
    }

    private void
    connectionLost(String mIp) {
        // Send a failure message back to the Activity
        if( handler != null )	
        	Message.obtain(handler, MSG_CONNECT_FAIL, mIp).sendToTarget();
    }
    public static boolean isIP(String addr)
    {
    	// Strings outside 7 to 15 characters are rejected before the regex runs, such as "1.2.3"
    	// (5) or "1234.123.123.123" (16).
    	if( (addr.length() < 7) || (addr.length() > 15) || ("".equals(addr)))
    	{
    		return false;
    	}
    	/**
    	 * 判断IP格式和范围
    	 */
    	String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
    	    	
    	Pattern pat = Pattern.compile(rexp);  	
    	Matcher mat = pat.matcher(addr);  	
    	boolean ipAddress = mat.matches();
    	return ipAddress;
    }
    // Close any existing connection and connect to the given server IP
    public void 
    connectServer(String remote_ip) {

    	if( remote_ip == null )
    	{
    		return;
    	}
    	// The reader is cancelled first, so closing its socket in the next step is not reported to
    	// the UI as a lost connection.
    	if (mConnectedThread != null) {
    		mConnectedThread.cancel();
    		mConnectedThread = null;
    	}
    	if( mConnectedSocket != null )
    	{
    		try {
    			mConnectedSocket.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        	mConnectedSocket = null;
    	}
    	if (mConnectThread != null) {
    		mConnectThread.cancel();
    		mConnectThread = null;
    	}
    	// mConnectIP is set before the new thread can fail.
    	mConnectIP = remote_ip;
		// The call returns at once; the result arrives later through the handler as MSG_CONNECT_OK
		// or MSG_CONNECT_FAIL.
		mConnectThread = new ConnectThread(mConnectIP);
        mConnectThread.start();
        // leave first , mConnectThread will informed
    }
    
    
    public synchronized void
    SetUIHandler(Handler handler) {
        mUIhandler = handler;
    }

    public synchronized void
    setContext(Context context) {
        ctx = context;
    }
    
    public static NetChatServer getInstance() {
        return instance;
    }
	@Override
	public void connectRemoteAddress(String remote_ip) {
		connectServer(remote_ip);
	}

	@Override
	public void init(Context context, Handler handler) {
		setContext(context);
		SetUIHandler(handler);
	}

	@Override
	public int send_keys(int key) {
		return send_key(key);
	}


	@Override
	public void write(byte[] out) {
	}

}
