/*
 * A static facade. Init or InitEx loads the native library and initializes the shared client once.
 * Every later request goes to that client under the class lock. The client's native methods stay
 * unbound until a load succeeds, so a request made before Init fails with a link error.
 */
package com.norvonia.sdk;

import com.norvonia.sdk.Ladder.LadderClient;
import com.norvonia.sdk.nativeloader.DefaultNativeLibrary;
import com.norvonia.sdk.nativeloader.NativeLibrary;

public class SWProtectSDK {
	
	private static volatile NativeLibrary nativeLibrary = null;
	private static boolean initialized = false;
	private static LadderClient ladder;
	
	static {
		ladder = new LadderClient();
	}
	
	/**
	 * Creates the default loader on first use and reuses it afterwards.
	 */
	private static NativeLibrary getLibrary(){
		if(nativeLibrary == null){
			nativeLibrary = new DefaultNativeLibrary();
		}
		
		return nativeLibrary;
	}
	
	public static void Init(String licenseKey){
		// Only the first completed call has an effect, and later calls with another key do
		// nothing. The result of initialize is not checked. If the load throws, the flag stays
		// false and a later call tries again.
		if(! initialized){
			getLibrary().loadNativeLibrary();
			ladder.initialize(licenseKey);
			initialized = true;
		}
	}
	
	public static void InitEx() {
	    if(! initialized){
            getLibrary().loadNativeLibrary();
            // Same as Init, but it passes an empty key.
            ladder.initialize("");
            initialized = true;
        }
	}
	
	public static String getSecInfo() {
		synchronized (SWProtectSDK.class) {
			return ladder.getSecInfo();
		}
	}
	
	public static String setGuardId(int guardId) {
		synchronized (SWProtectSDK.class) {
			return ladder.getGuardSecInfo(guardId);
		}
	}
	
	public static void setUserInfoEx(String sessionId, String tag, String ip, String subId, String relativeUri, String absUrl) {
		synchronized (SWProtectSDK.class) {
			// The arguments are passed in the order the client's parameters expect, which differs
			// from this method's parameter order.
			ladder.setUserInfoEx(sessionId, tag, ip, subId, absUrl, relativeUri);
		}
	}
	
	public static void setUserInfo(String sessionId, String tag, String ip) {
		synchronized (SWProtectSDK.class) {
			ladder.setUserInfo(sessionId, tag, ip, "");
		}
	}
	
	public static String getCookie(String url) {
		synchronized (SWProtectSDK.class) {
			// The integer picks the variant: 1 here, 101 for getSign and 102 for getUltraSign.
			return ladder.getCookie(url, 1);
		}
	}
	
	public static String getUltraSign(String url) {
        synchronized (SWProtectSDK.class) {
            return ladder.getCookie(url, 102);
        }
    }
	
	public static String getSign(String url) {
        synchronized (SWProtectSDK.class) {
            return ladder.getCookie(url, 101);
        }
    }
}
