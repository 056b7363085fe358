/*
 * Turns each public call into an opcode, an integer and a packed string array for the native
 * singleton. Setup and user-info calls go to the int-returning entry point. Cookie and info calls
 * go to the string-returning one. No native call happens at construction, so these methods need
 * the native library to be loaded first.
 */
package com.norvonia.sdk.Ladder;

public class LadderClient {
    private JNILadder jni;
    private final int initOp = 101;
    private final int userInfoOp = 102;
    private final int userInfoExOp = 103;
    private final int cookieOp = 201;
    private final int secInfoOp = 202;
    private final int guardOp = 301;
    
    public LadderClient() {
        jni = JNILadder.getInstance();
    }
    
    public final int initialize(String licenseKey) {
        String[] args = { licenseKey };
        return jni.SAA92271DA8EC9F0F9(initOp, 0, args);
    }

    public final int setUserInfo(String userId, String userInfo, String ip, String absUrl) {
        String[] args = { userId, userInfo, ip, absUrl };
        return jni.SAA92271DA8EC9F0F9(userInfoOp, 0, args);
    }
    
    public final int setUserInfoEx(String userId, String userInfo, String ip, String subId, String absUrl, String relativeUri) {
        // The array order differs from the parameter order: the native side receives userId,
        // userInfo, ip, relativeUri, subId, absUrl.
        String[] args = { userId, userInfo, ip, relativeUri, subId, absUrl };
        return jni.SAA92271DA8EC9F0F9(userInfoExOp, 0, args);
    }
    
    public final String getCookie(String absUrl, int version) {
        String[] args = { absUrl };
        // The version goes in the integer slot and the array carries only the URL.
        return jni.SA34AA01E60A4B128(cookieOp, version, args);
    }
    
    public final String getSecInfo() {
        return jni.SA34AA01E60A4B128(secInfoOp, 0, null);
    }
    
    public final String getGuardSecInfo(int guardCode) {
        // The guard code goes in the integer slot, with the same opcode as getSecInfo and a null
        // array.
        return jni.SA34AA01E60A4B128(secInfoOp, guardCode, null);
    }
}
