/*
 * Loads the SDK's native library under a name that is stored XOR-encoded and decoded at run time.
 * It loads either from the default path or through LibraryLoader's extracting fallback.
 */
package com.norvonia.sdk.nativeloader;

import android.content.Context;

public class DefaultNativeLibrary implements NativeLibrary{

    @Override
    public final int loadNativeLibrary(){
        // This throws UnsatisfiedLinkError if the library is not found, so the 1 is returned only
        // after a successful load.
        System.loadLibrary(xorDecode("\u00c4?.D\u00c5+&D\u00e6", "\u0082^G6"));
        return 1;
    }

    public String xorDecode(String base, String key) {
        final char[] keys = key.toCharArray();
        final StringBuffer sb = new StringBuffer();
        for(int i=0; i<base.length(); i++){
            // Each character is XORed with the key character at i modulo the key length. With a
            // four-character key, index 5 uses keys[1]. An empty key makes the modulo throw.
            final char temp = (char)(base.charAt(i)^keys[i%keys.length]);
            sb.append(temp);
        }
        return sb.toString();
    }
    
    @Override
    public final void extractNativeLibrary(Context context){
        try {
            // Link errors are swallowed, so the caller gets no signal that the load failed.
            LibraryLoader.loadLibrary(context, xorDecode("\u00c4?.D\u00c5+&D\u00e6", "\u0082^G6"));
        } catch (UnsatisfiedLinkError e) {}
    }

}
