/*
 * Holds a camera's id, IP address, port and password. The constructor stores the arguments and
 * gives every new model the same default password.
 */
package mykj.muchun.com.DataCenter;

import android.content.Context;

public class LuCameraModel {

	public static final String TAG = "LuCameraModel";

	public String devId;
	public String camPwd;
	public String devIPAddress;
	public int devPort;
	public boolean isUSBCamera = false;
	
	public LuCameraModel(Context context, String id, String ip, int port) {
		
		devId = id;
		devIPAddress = ip;
		devPort = port;
		// Callers that need a different password set camPwd after construction. isUSBCamera stays
		// false unless set.
		camPwd = "admin";		
		initBasicParam(context);
	}
	
	private void initBasicParam(Context context) {
	}
}
