/*
 * Holds one lazily created instance that exposes two native entry points, each taking an opcode,
 * an integer and a string array.
 */
package com.norvonia.sdk.Ladder;

class JNILadder {
    private static JNILadder instance;
    
    private JNILadder() {}

    public static JNILadder getInstance() {
        if (null == instance) {
            instance = new JNILadder();
        }
        return instance;
    }
    
    public native int SAA92271DA8EC9F0F9(int op, int i2, String[] in);
    
    public native String SA34AA01E60A4B128(int op, int i2, String[] in);
}
