/*
 * Contract for loading the SDK's native library, either directly or by extraction with a context.
 */
package com.norvonia.sdk.nativeloader;

import android.content.Context;

public interface NativeLibrary {
    void extractNativeLibrary(Context context);
    
    int loadNativeLibrary();
}
