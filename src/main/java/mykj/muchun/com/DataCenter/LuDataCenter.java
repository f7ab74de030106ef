/*
 * Keeps one process-wide record of which camera is current: an FH device reached over Wi-Fi by
 * login, a GoPlus device reached through CamWrapper, or a USB UVC camera. It exposes connect,
 * disconnect, streaming and battery queries around that record. initDataCenter must run first; it
 * builds the two Wi-Fi camera models, registers the SDK callbacks, and registers a Wi-Fi network
 * callback whose events re-run syncConnectionByNetworkIP on a worker thread. The Wi-Fi type is
 * chosen from the prefix of the phone's own Wi-Fi IP, and devType plus camModel form the shared
 * state most methods read; markDeviceDisconnected resets them and ends the SDK session on a
 * background thread. Other components learn of changes through broadcast intents that use the g_*
 * action strings.
 */
package mykj.muchun.com.DataCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.lorlalia.uvccamera.UVCCameraProxy;
import com.lorlalia.uvccamera.bean.PicturePath;
import com.lorlalia.uvccamera.callback.ConnectCallback;

import generalplus.com.GPCamLib.CamWrapper;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import mykj.muchun.com.Tools.DateUtil;
import mykj.muchun.com.Tools.LuDefaultSetting;
import mykj.muchun.com.Tools.LuLog;
import mykj.muchun.com.Tools.LuUtils;

public class LuDataCenter {
	private	static final String TAG = "LuDataCenter"; 
    private static final String IP_FH = "172.88.52.1";
    private static final String PREFIX_FH = "172.88.";
    private static final String IP_GOPLUS = "192.168.25.1";
    private static final String PREFIX_GOPLUS = "192.168.25.";
    private static final int PORT_FH = 8888;
    private static final int PORT_GOPLUS = 8081;
    /**
     * Values of devType; isConnected is simply devType != LuDevType_Unknown, so a USB camera
     * counts as connected too.
     */
    public static final int LuDevType_Unknown = 0;
    public static final int LuDevType_FH = 1;
    public static final int LuDevType_GoPlus = 2;
    public static final int LuDevType_USB = 3;
    public static final String g_deviceDisconnectedNotification = "g_deviceDisconnectedNotification";
    public static final String g_deviceConnectionChangedNotification = "g_deviceConnectionChangedNotification";
    /**
     * Created eagerly, but its context, models and wrapper stay null until initDataCenter is
     * called.
     */
    private static final LuDataCenter g_dataCenter = new LuDataCenter();
	public static LuDataCenter getInstance(){
		return g_dataCenter;
	}
    private Context m_context = null;
    /**
     * Points at the model for the current devType (camModelFH, camModelGoPlus or mUSBCamModel), or
     * is null after the USB camera is detached.
     */
    public LuCameraModel camModel = null;
    private LuCameraModel camModelFH = null;
    private LuCameraModel camModelGoPlus = null;
    public int devType = LuDevType_Unknown;
    public String cachedWifiSSID = null;
    /**
     * Set once GPCamConnectToDevice has been issued, so the 100 ms polling loop in connectDevice
     * does not reissue it; cleared on status 3 or on disconnect so the next attempt starts again.
     */
    private boolean gpCamConnectStarted = false;
    /**
     * volatile because it is set on the main thread and cleared by the sync worker thread.
     */
    private volatile boolean reachabilitySyncing = false;
    private CamWrapper mCamWrapper = null;
    /**
     * Last level parsed from a GoPlus status reply, kept in 1..4; it starts at 4, so
     * getBatteryInfo reports full until the first reply arrives.
     */
    private int gpBatteryLevel = 4;
    private boolean gpBatteryCharging = false;
    /**
     * Last seen byte 29 of a status reply; a change fires a capture broadcast. It is reset to 0 on
     * disconnect, so the first nonzero value after reconnecting fires too.
     */
    private int gpLastBuf29 = 0;
	public void initDataCenter(Context applicationContext){
		// Keeps the application context so the singleton never holds an Activity; every broadcast
		// is sent through it.
		m_context = applicationContext.getApplicationContext();
        camModelFH = new LuCameraModel(this.m_context, PREFIX_FH, IP_FH, PORT_FH);
        camModelGoPlus = new LuCameraModel(this.m_context, PREFIX_GOPLUS, IP_GOPLUS, PORT_GOPLUS);
		FHSDK.registerNotifyCallBack(mFHDataCallback);
		FHSDK.registerGPIOCallBack(gpioFun);
        mCamWrapper = new CamWrapper();
        // Replies from the GP library arrive as messages on mGPCamHandler, which runs on the main
        // looper.
        mCamWrapper.SetViewHandler(mGPCamHandler, 0);
        LuLog.d(TAG, "GPCam wrapper ready");
        // Registered last because its events reach code that uses the camera models and
        // mCamWrapper created above.
        registerNetworkCallback();
	}
	public static final String g_captureNotification = "g_captureNotification";
	public static final String g_sigleModeNotification = "g_sigleModeNotification";

    /**
     * Reads the command fields out of the message bundle. Status replies (mode 0, cmd 1) come from
     * regular polling, so they are not logged; when their type is 2 the payload updates battery
     * and button state. A reply can mark the device lost only while GoPlus is current.
     */
    private final Handler mGPCamHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 0) {
                return;
            }
            int cmdIndex = msg.getData().getInt("CmdIndex");
            int cmdType = msg.getData().getInt("CmdType");
            int cmdMode = msg.getData().getInt("CmdMode");
            int cmdId = msg.getData().getInt("CmdID");
            int dataSize = msg.getData().getInt("DataSize");
            byte[] data = msg.getData().getByteArray("Data");
            int status = 0;
            if (mCamWrapper != null) {
                status = mCamWrapper.GPCamGetStatus();
            }
            boolean isStatusReply = (cmdMode == 0) && (cmdId == 1);
            if (!isStatusReply) {
                LuLog.d(TAG, "GPCam callback index:" + cmdIndex + " type:" + cmdType + " mode:" + cmdMode + " cmd:" + cmdId + " size:" + dataSize + " status:" + status);
            }
            if (isStatusReply) {
                if (cmdType == 2) {
                    dumpGoPlusDeviceStatus(data, dataSize);
                    updateGoPlusBatteryFromStatus(data, dataSize);
                    handleGoPlusFuncFromStatus(data, dataSize);
                }
            }
            // The parsing above runs for any device type, but the disconnect logic below runs only
            // for GoPlus, so late replies after switching cannot tear down an FH or USB session.
            if (devType != LuDevType_GoPlus) {
                return;
            }
            boolean shouldDisconnect = false;
            short errorCode = 0;
            if (cmdType == 3 && data != null && dataSize >= 2) {
                // NAK reply: error code is stored low byte first
                errorCode = (short)((data[1] << 8) | (data[0] & 0xff));
                LuLog.d(TAG, "GPCam NAK errorCode=" + errorCode);
                // The test is on the signed short: any code of -64 or lower (for example bytes 00
                // 80, which give -32768) disconnects, while -63..-1 and non-negative codes do not.
                // A NAK with index -1 disconnects whatever its code.
                shouldDisconnect = (errorCode == (short)0xFFC0) || (errorCode < (short)0xFFC0);
                if (cmdIndex == -1) {
                    shouldDisconnect = true;
                }
            }
            // Status 3 from the library counts as lost whatever the message type; connectDevice
            // treats the same value as a failed attempt.
            if (status == 3) {
                shouldDisconnect = true;
            }
            if (shouldDisconnect) {
                markDeviceDisconnected("GPCam nak index=" + cmdIndex + " err=" + errorCode + " status=" + status, true);
            }
        }
    };
    /**
     * FH hardware events: type 60 broadcasts the single-mode action and type 0 the capture action;
     * other types are only logged. The GoPlus status parser sends the same two actions, so
     * receivers handle both devices alike.
     */
    public Define.GPIODataCallBackInterface gpioFun = new Define.GPIODataCallBackInterface() {
		@Override
		public void gpioEventCallback(int gpioType) {
			LuLog.d("GPIO", "gpio event is "+gpioType);
			
			if(gpioType == 60){
				Intent intent = new Intent(); 
				intent.setAction(g_sigleModeNotification); 
				m_context.sendBroadcast(intent);
				
			}
			else if(gpioType == 0){
				Intent intent = new Intent(); 
				intent.setAction(g_captureNotification); 
				m_context.sendBroadcast(intent);
			}
		}
	};
	public static final String g_usbDeviceNotification = "g_usbDeviceNotification";
    /**
     * Passed to the USB LuCameraModel where the Wi-Fi models take an IP prefix.
     */
    public String mUSBCameraDevid = "USBDevice";
    public boolean isAttachUSBDevice = false;
    private boolean isRequestedUSBPermission = false;
	/**
	 * Static and assigned only in initUSBCamera; the callbacks below dereference it, so they rely
	 * on that call having run.
	 */
	public static UVCCameraProxy mUVCCamera;
    public LuCameraModel mUSBCamModel = null;
    public UsbDevice mAttachedUsbDevice = null;
	/**
	 * Callbacks from UVCCameraProxy. Attaching a camera takes priority over Wi-Fi: it quietly
	 * drops any FH or GoPlus session and makes USB current. Detaching clears the current device
	 * only if it was USB. Each event is forwarded as g_usbDeviceNotification with a "state" extra.
	 */
	private ConnectCallback mUSBListener = new ConnectCallback() {

		/**
		 * Attach device
		 */
		@Override
		public void onAttached(UsbDevice usbDevice) {
			LuLog.d(TAG, "onAttachDev USBCamera " + usbDevice.getDeviceName() + " onAttachDev");
			mAttachedUsbDevice = usbDevice;
			// Created on the first attach and reused for later ones.
			if (mUSBCamModel == null) {
				mUSBCamModel = new LuCameraModel(m_context, mUSBCameraDevid, "", 1);
				mUSBCamModel.isUSBCamera = true;
			}
			isAttachUSBDevice = true;
			if (devType == LuDevType_FH || devType == LuDevType_GoPlus) {
				// Must run before devType is overwritten, because markDeviceDisconnected reads
				// devType to decide what to log out; notify is false since the USB broadcast below
				// is sent instead.
				markDeviceDisconnected("switch to USB", false);
			}
			devType = LuDevType_USB;
			camModel = mUSBCamModel;
			Intent intent = new Intent();
			intent.setAction(g_usbDeviceNotification);
			intent.putExtra("state", "onAttached");
			m_context.sendBroadcast(intent);
		}

		/**
		 * Detach device
		 */
		@Override
		public void onDetached(UsbDevice usbDevice) {
			LuLog.d(TAG, "onDettachDev USBCamera " + usbDevice.getDeviceName() + " is disconnect");
			isAttachUSBDevice = false;
			if (devType == LuDevType_USB) {
				devType = LuDevType_Unknown;
				if (camModel == mUSBCamModel) {
					camModel = null;
				}
			}
			mAttachedUsbDevice = null;
			Intent intent = new Intent();
			intent.setAction(g_usbDeviceNotification);
			intent.putExtra("state", "onDettachDev");
			m_context.sendBroadcast(intent);
		}
		
		/**
		 * Device connected
		 */
		@Override
		public void onConnected(UsbDevice usbDevice) {
			LuLog.d(TAG, "onConnectDev......");
			Intent intent = new Intent();
			intent.setAction(g_usbDeviceNotification);
			intent.putExtra("state", "onConnectDev");
			m_context.sendBroadcast(intent);
		}

		@Override
		public void onGranted(UsbDevice usbDevice, boolean granted) {
			LuLog.d(TAG, "-----onGranted will connect device..." + granted);
			if (granted) {
	            // The device is connected only after permission is granted; onCameraOpened follows
	            // from the proxy.
	            mUVCCamera.connectDevice(usbDevice);

			}
		}

		/**
		 * start previewing
		 * 
		 */
		@Override
		public void onCameraOpened() {
			LuLog.d(TAG, "-----onCameraOpened.......");
			// Preview starts only when applyBestPreviewSize for 1280x720 reports success;
			// otherwise the camera stays open with no preview.
			boolean applied = mUVCCamera.applyBestPreviewSize(1280, 720);
			LuLog.d(TAG, "support: " + mUVCCamera.getSupportedPreviewSizes() + " apply=" + applied);
            if (applied) {
                mUVCCamera.startPreview();
            }
            else {
                LuLog.d(TAG, "USB preview size negotiate failed, skip startPreview");
            }
		}

	};
    private Define.CbDataInterface mFHDataCallback = new Define.CbDataInterface(){
		@Override
		public void cb_data(int cmd, byte[] data, int len) {
		}
    };
    /**
     * Listens to Wi-Fi networks only; gaining and losing one both lead to the same re-check, which
     * works out from the IP what changed.
     */
    private void registerNetworkCallback() {
        ConnectivityManager cm = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                handleReachabilityChanged();
            }

            @Override
            public void onLost(Network network) {
                handleReachabilityChanged();
            }
        });
    }

    private void handleReachabilityChanged() {
        // Waits 800 ms on the main thread, giving the network time to assign an address, then
        // syncs on a new thread because connectDevice sleeps and can block for about 3 s. The flag
        // drops events that arrive while a sync runs; the connection-changed broadcast is sent
        // after every sync whatever its result.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked and set here on the main thread, so two events never both start a sync.
                if (reachabilitySyncing) {
                    return;
                }
                reachabilitySyncing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int oldType = devType;
                        boolean ok = syncConnectionByNetworkIP();
                        LuLog.d(TAG, "reachability sync oldType=" + oldType + " newType=" + devType + " connected=" + ok + " ssid=" + cachedWifiSSID);
                        reachabilitySyncing = false;
                        Intent intent = new Intent(g_deviceConnectionChangedNotification);
                        m_context.sendBroadcast(intent);
                    }
                }).start();
            }
        }, 800);
    }

    public String currentWifiIPAddress() {
        if (m_context == null) {
            return "";
        }
        String ip = LuUtils.getLocalIPAddress(m_context);
        if (ip == null || ip.length() == 0 || "0.0.0.0".equals(ip)) {
            return "";
        }
        return ip;
    }

    public boolean isDeviceNetworkIP(String ip) {
        return deviceTypeForIP(ip) != LuDevType_Unknown;
    }

    public int deviceTypeForIP(String ip) {
        if (ip == null || ip.length() == 0) {
            return LuDevType_Unknown;
        }
        if (ip.startsWith(PREFIX_FH)) {
            return LuDevType_FH;
        }
        if (ip.startsWith(PREFIX_GOPLUS)) {
            return LuDevType_GoPlus;
        }
        return LuDevType_Unknown;
    }

    private void cacheWifiSSIDAfterConnect() {
        String ssid = LuUtils.getConnectedSSID(m_context);
        // Overwrites the cache only with a non-empty SSID; callers set it to null before
        // connecting, so a failed lookup leaves null.
        if (ssid != null && ssid.length() > 0) {
            cachedWifiSSID = ssid;
            LuLog.d(TAG, "cache wifi ssid: " + ssid);
        }
    }

    public boolean syncConnectionByNetworkIP() {
        if (devType == LuDevType_USB) {
            return true;
        }
        String ip = currentWifiIPAddress();
        int ipType = deviceTypeForIP(ip);
        LuLog.d(TAG, "syncConnectionByNetworkIP ip=" + ip + " ipType=" + ipType + " curType=" + devType);
        if (devType != LuDevType_Unknown) {
            if (ip.length() == 0) {
                return true;
            }
            if (ipType == devType) {
                return true;
            }
            boolean switchingToDevice = ipType != LuDevType_Unknown;
            markDeviceDisconnected(switchingToDevice ? "switch device network" : "leave device network", true);
            if (!switchingToDevice) {
                return false;
            }
            return connectDevice();
        }
        // With nothing current, a connect is tried only when the IP lies on a device subnet.
        if (ipType == LuDevType_Unknown) {
            return false;
        }
        return connectDevice();
    }

    /**
     * Blocking, so it is meant for a worker thread. It returns true at once for USB, or for a
     * Wi-Fi device whose subnet still matches. Otherwise it clears state and polls every 100 ms
     * for up to 3 s: an FH subnet tries a login, and a GoPlus subnet starts the library connect
     * once and waits for status 2. The result is whether a type got set.
     */
    public boolean connectDevice() {
        if (devType == LuDevType_USB || isAttachUSBDevice) {
            // An attached USB camera that is not yet current is promoted before any Wi-Fi attempt.
            if (devType != LuDevType_USB && isAttachUSBDevice) {
                devType = LuDevType_USB;
                camModel = mUSBCamModel;
            }
            return true;
        }
        if (devType != LuDevType_Unknown) {
            int currentType = deviceTypeForIP(currentWifiIPAddress());
            if (currentType == devType) {
                return true;
            }
            markDeviceDisconnected("reconnect cleanup", false);
        }
        devType = LuDevType_Unknown;
        gpCamConnectStarted = false;
        cachedWifiSSID = null;
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() - deadline < 0) {
            String ip = currentWifiIPAddress();
            // With no address yet, the loop keeps waiting inside the same 3 s budget.
            if (ip.length() == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (ip.startsWith(PREFIX_FH)) {
                // camModel switches before the login, so after a failed attempt it still points at
                // the model last tried.
                camModel = camModelFH;
                long handle = loginDevice(camModel.devIPAddress, camModel.devPort);
                if (handle != 0) {
                    devType = LuDevType_FH;
                    cacheWifiSSIDAfterConnect();
                    // The clock is set on its own thread, so connectDevice returns without waiting
                    // for the device.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LuDataCenter.this.setDeviceTime();
                        }
                    }).start();
                    break;
                }
            } else if (ip.startsWith(PREFIX_GOPLUS)) {
                camModel = camModelGoPlus;
                if (!gpCamConnectStarted) {
                    int ret = mCamWrapper.GPCamConnectToDevice(camModel.devIPAddress, camModel.devPort);
                    LuLog.d(TAG, "GPCamConnectToDevice ip:" + camModel.devIPAddress + " port:" + camModel.devPort + " ret:" + ret + " status:" + mCamWrapper.GPCamGetStatus());
                    gpCamConnectStarted = true;
                }
                int status = mCamWrapper.GPCamGetStatus();
                if (status == 2) {
                    devType = LuDevType_GoPlus;
                    cacheWifiSSIDAfterConnect();
                    LuLog.d(TAG, "GPCam connected");
                    break;
                }
                // After status 3 the next pass issues GPCamConnectToDevice again.
                if (status == 3) {
                    gpCamConnectStarted = false;
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return devType != LuDevType_Unknown;
    }
    public LuCameraModel searchLanDevice(){
		if(connectDevice()){
			return camModel;
		}
		return null;
    }
    /**
     * Initialises the FH SDK and logs in, storing the handle in the shared PlayInfo.userID that
     * later FH calls use. If the handle is 0 it retries once, using the second account only when
     * error[0] is 8; a nonzero return means success.
     */
    public long loginDevice(String devIp,int devPort){
    	FHSDK.apiInit();
    	FHSDK.setCryptKey("");
    	int[] error = new int[1];
    	PlayInfo.userID = FHSDK.login(devIp, devPort, "admin", "admin", error);
    	if(PlayInfo.userID == 0){
    		LuLog.d("FHJNI", "login failed, try login again");
    		if(error[0] == 8){
    			PlayInfo.userID = FHSDK.login(devIp, devPort, "netuser", "netuser", error);
    		}else{
    			PlayInfo.userID = FHSDK.login(devIp, devPort, "admin", "admin", error);
    		}
    	}
    	return PlayInfo.userID;
    }
    public void logoutDevice()
    {
        // Ends the session for the current Wi-Fi type on the calling thread and sets devType to
        // Unknown for any type, USB included, without broadcasting.
        if (devType == LuDevType_FH) {
            FHSDK.logout(PlayInfo.userID);
            PlayInfo.userID = 0;
        } else if (devType == LuDevType_GoPlus) {
            if (mCamWrapper != null) {
                mCamWrapper.GPCamDisconnect();
            }
        }
        gpCamConnectStarted = false;
        devType = LuDevType_Unknown;
        cachedWifiSSID = null;
    }
    public void markDeviceDisconnected(String reason) {
        markDeviceDisconnected(reason, true);
    }
    /**
     * Does nothing when nothing or USB is current. Otherwise it clears the shared state at once,
     * so isConnected is false before the SDK teardown finishes on the background thread. lostType
     * is captured first because devType is reset before that thread runs.
     */
    public void markDeviceDisconnected(String reason, boolean notify) {
        final int lostType = devType;
        if (lostType == LuDevType_Unknown) {
            return;
        }
        if (lostType == LuDevType_USB) {
            return;
        }
        LuLog.d(TAG, "device lost connection type=" + lostType + " notify=" + notify + ": " + reason);
        gpCamConnectStarted = false;
        gpLastBuf29 = 0;
        devType = LuDevType_Unknown;
        cachedWifiSSID = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (lostType == LuDevType_FH) {
                    FHSDK.logout(PlayInfo.userID);
                    PlayInfo.userID = 0;
                } else if (lostType == LuDevType_GoPlus && mCamWrapper != null) {
                    // The queue is cleared first so pending commands are not sent during
                    // disconnect.
                    mCamWrapper.GPCamClearCommandQueue();
                    mCamWrapper.GPCamDisconnect();
                }
            }
        }).start();
        if (notify) {
            Intent intent = new Intent(g_deviceDisconnectedNotification);
            m_context.sendBroadcast(intent);
        }
    }
    /**
     * Blocking. Needs GoPlus current and a non-empty camera IP. If status is not 2, it
     * disconnects, waits 100 ms, reconnects and polls every 100 ms for up to 3 s, issuing a new
     * connect whenever status 3 appears. On timeout it returns false but leaves devType as GoPlus.
     */
    public boolean ensureGPCamConnected() {
        if (devType != LuDevType_GoPlus || camModel == null || camModel.devIPAddress == null || camModel.devIPAddress.length() == 0) {
            return false;
        }
        int status = mCamWrapper.GPCamGetStatus();
        if (status == 2) {
            return true;
        }
        LuLog.d(TAG, "GPCam not connected status=" + status + ", try reconnect");
        mCamWrapper.GPCamClearCommandQueue();
        mCamWrapper.GPCamDisconnect();
        gpCamConnectStarted = false;
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int ret = mCamWrapper.GPCamConnectToDevice(camModel.devIPAddress, camModel.devPort);
        gpCamConnectStarted = true;
        LuLog.d(TAG, "GPCam reconnect ret=" + ret + " status=" + mCamWrapper.GPCamGetStatus());
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 3000) {
            status = mCamWrapper.GPCamGetStatus();
            if (status == 2) {
                devType = LuDevType_GoPlus;
                return true;
            }
            if (status == 3) {
                gpCamConnectStarted = false;
                ret = mCamWrapper.GPCamConnectToDevice(camModel.devIPAddress, camModel.devPort);
                gpCamConnectStarted = true;
                LuLog.d(TAG, "GPCam reconnect again ret=" + ret);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LuLog.d(TAG, "GPCam reconnect failed status=" + mCamWrapper.GPCamGetStatus());
        return false;
    }
    public boolean startRealPlay(){
		// Only GoPlus streams through here; FH and USB get false. It sets mode 0 and then restarts
		// streaming, pausing 100 ms and 300 ms, before the caller opens streamingURL.
		if(devType == LuDevType_GoPlus){
            if (!ensureGPCamConnected()) {
                return false;
            }
            mCamWrapper.GPCamClearCommandQueue();
            mCamWrapper.GPCamSendSetMode(0);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCamWrapper.GPCamSendRestartStreaming();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    public String streamingURL() {
        // Builds an RTSP address on port 8080 from camModel.devIPAddress; for every other type, or
        // with no IP, it gives null.
        if (devType == LuDevType_GoPlus && camModel != null && camModel.devIPAddress != null && camModel.devIPAddress.length() != 0) {
            return String.format("rtsp://%s:8080/?action=stream", camModel.devIPAddress);
        }
        return null;
    }

    //变更视频编码参数
    public void setVideoEncodeParam(){
		// Stream type 0, 1 or anything else selects one of three presets that differ only in res
		// and maxBitRate (800, 500 and 300); the result goes to the FH session in PlayInfo.userID.
		Define dev = new Define();
		Define.VideoEncode videoEncode = dev.new VideoEncode(); 
		int streamType = LuDefaultSetting.getStreamtype(m_context);
		
		if(streamType == 0){
		    videoEncode.res = 7;
		    videoEncode.quality = 3;
		    videoEncode.ctrlType = 2;
		    videoEncode.maxFRate = 10;
		    videoEncode.maxBitRate = 800;
		    videoEncode.iFrameInterval = 50;
		    videoEncode.denoise = 0;
		    videoEncode.deinter = 0;
		}
		else if(streamType == 1){
			videoEncode.res = 6;
			videoEncode.quality = 3;
			videoEncode.ctrlType = 2;
			videoEncode.maxFRate = 10;
			videoEncode.maxBitRate = 500;
			videoEncode.iFrameInterval = 50;
			videoEncode.denoise = 0;
			videoEncode.deinter = 0;
		}
		else{
			videoEncode.res = 4;
			videoEncode.quality = 3;
			videoEncode.ctrlType = 2;
			videoEncode.maxFRate = 10;
			videoEncode.maxBitRate = 300;
			videoEncode.iFrameInterval = 50;
			videoEncode.denoise = 0;
			videoEncode.deinter = 0;
		}
		FHSDK.setEncodeVideoConfig(PlayInfo.userID, 1, videoEncode);
    }
    //设置设备时间
    public void setDeviceTime(){
    	// Runs on the thread started by connectDevice and uses the FH session stored in
    	// PlayInfo.userID.
    	LuLog.d("LuDataCenter","setdevicetime = 11111");
    	Define dev = new Define();
    	Define.DeviceTime deviceTime = dev.new DeviceTime(); 

    	Date date = new Date(System.currentTimeMillis());
    	// The pattern yields six dash-separated numbers, year to second, which are parsed in order
    	// below; milliseconds are sent as 0.
    	String dateString = DateUtil.parseDateToStr(date, "yyyy-MM-dd-HH-mm-ss");
    	String[] dateItem = dateString.split("-");
    	
    	deviceTime.year = Integer.valueOf(dateItem[0]);
    	deviceTime.month = Integer.valueOf(dateItem[1]);
    	deviceTime.day = Integer.valueOf(dateItem[2]);
    	deviceTime.hour = Integer.valueOf(dateItem[3]);
    	deviceTime.minute= Integer.valueOf(dateItem[4]);
    	deviceTime.second= Integer.valueOf(dateItem[5]);
    	deviceTime.msecond = 0;
    	
    	LuLog.d("LuDataCenter","setdevicetime = "+FHSDK.setDeviceTime(PlayInfo.userID, deviceTime));
    }
    /**
     * Clamps level to 0..3 and sends it as an ASCII vendor command with a trailing "0", so 2
     * becomes "LED=20" and -1 becomes "LED=00". A negative index from the library counts as
     * failure.
     */
    public boolean sendGoPlusLEDLevel(int level) {
        if (devType != LuDevType_GoPlus) {
            return false;
        }
        if (level < 0) {
            level = 0;
        }
        if (level > 3) {
            level = 3;
        }
        if (!ensureGPCamConnected()) {
            return false;
        }
        String cmd = "LED=" + level + "0";
        byte[] data = cmd.getBytes(StandardCharsets.US_ASCII);
        int index = mCamWrapper.GPCamSendVendorCmd(data, data.length);
        LuLog.d(TAG, "sendGoPlusLEDLevel cmd=" + cmd + " idx=" + index);
        return index >= 0;
    }

    /**
     * Only sends the request; the reply arrives later in mGPCamHandler, which updates battery and
     * button state.
     */
    public void pollGoPlusDeviceStatus() {
        if (devType != LuDevType_GoPlus || mCamWrapper == null) {
            return;
        }
        if (mCamWrapper.GPCamGetStatus() != 2) {
            return;
        }
        mCamWrapper.GPCamSendGetStatus();
    }

    /**
     * GoPlus returns the cached level. FH queries config "b", and a reply such as "OK: 3600" plus
     * two trailing characters is trimmed to 3600 and bucketed: up to 3330 gives 1, up to 3520
     * gives 2, up to 3700 gives 3, else 4, so 3600 gives 3. A null or non-OK reply gives 4.
     */
    public int getBatteryInfo(){
    	if(devType == LuDevType_GoPlus){
            return gpBatteryLevel;
        }
        byte[] buf = FHSDK.getDevConfigEx(PlayInfo.userID, "b".getBytes(), 1);
		if(buf == null){
			return 4;
		}
		String outbuf = new String(buf);
		if(outbuf.contains("OK: ")){
			// strip the "OK: " prefix and the two trailing characters
			outbuf = outbuf.substring(4, outbuf.length()-2);
			LuLog.d("LuDataCenter", "outbuf: "+outbuf);
			
			int batt = Integer.valueOf(outbuf);
			if(batt <= 3330){ 
				return 1;
			}else if(batt <= 3520){ 
				return 2;
			}else if(batt <= 3700){ 
				return 3;
			}
			return 4;
		}else{
			return 4;
		}
    }
    public boolean isConnected(){
    	return devType != LuDevType_Unknown;
    }

    private void dumpGoPlusDeviceStatus(byte[] data, int size) {
    }

    /**
     * Needs at least 4 bytes. Byte 2 is masked to 7 bits and clamped to 1..4, so 0 becomes 1 and 9
     * becomes 4; bit 0 of byte 3 is the charging flag.
     */
    private void updateGoPlusBatteryFromStatus(byte[] data, int size) {
        if (data == null || size < 4) {
            return;
        }
        int level = data[2] & 0x7f;
        if (level < 0) {
            level = 0;
        }
        if (level > 4) {
            level = 4;
        }
        if (level <= 0) {
            level = 1;
        }
        gpBatteryLevel = level;
        gpBatteryCharging = (data[3] & 0x01) != 0;
    }

    /**
     * The size checks guard each index. Byte 28 equal to 1 sends single-mode on every status reply
     * while it stays 1. Byte 29 sends capture only when it differs from the last value, so 0→5
     * fires, 5→5 does not, and 5→0 fires again.
     */
    private void handleGoPlusFuncFromStatus(byte[] data, int size) {
        if (data == null) {
            return;
        }
        if (size > 28) {
            int func = data[28] & 0xff;
            if (func == 1) {
                LuLog.d(TAG, "GPCam status func buf[28]=1, send g_sigleModeNotification");
                Intent intent = new Intent();
                intent.setAction(g_sigleModeNotification);
                m_context.sendBroadcast(intent);
            }
        }
        if (size > 29) {
            int b29 = data[29] & 0xff;
            if (b29 != gpLastBuf29) {
                gpLastBuf29 = b29;
                LuLog.d(TAG, "GPCam status ext buf[29] changed=" + b29 + ", send g_captureNotification");
                Intent intent = new Intent();
                intent.setAction(g_captureNotification);
                m_context.sendBroadcast(intent);
            }
        }
    }
	/**
	 * Uses m_context, so it must run after initDataCenter. It creates the static proxy, attaches
	 * mUSBListener, checks for an already attached device, then registers for USB events.
	 */
	public void initUSBCamera(Activity activity) {
		LuLog.d(TAG, "initUSBCamera....");
		mUVCCamera = new UVCCameraProxy(m_context);
		mUVCCamera.getConfig().isDebug(true).setPicturePath(PicturePath.APPCACHE).setDirName("uvccamera")
				.setProductId(0).setVendorId(0);
		mUVCCamera.setConnectCallback(mUSBListener);
		mUVCCamera.checkDevice();
		mUVCCamera.registerReceiver();
	}
	public void registUSBDevice() {
		isRequestedUSBPermission = false;
	}
}
