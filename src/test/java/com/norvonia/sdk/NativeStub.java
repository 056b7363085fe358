package com.norvonia.sdk;

import com.norvonia.sdk.nativeloader.DefaultNativeLibrary;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Puts the stand-in from stubs/, which the build compiles under a name of its own, on the library
 * path under the name that DefaultNativeLibrary loads, and works out the tokens it should return.
 */
public final class NativeStub {
    /**
     * The property is treated as one directory. A list of several directories would not resolve to
     * a real folder.
     */
    private static final File LIBRARY_DIR = new File(System.getProperty("java.library.path"));

    private NativeStub() {
    }

    public static File built() {
        return new File(LIBRARY_DIR, System.mapLibraryName("ladderstub"));
    }

    private static File sdkLibrary() {
        // The name is worked out with the loader's own decoder, so the copy lands under the name
        // that DefaultNativeLibrary loads.
        String name = new DefaultNativeLibrary().xorDecode("\u00c4?.D\u00c5+&D\u00e6", "\u0082^G6");
        return new File(LIBRARY_DIR, System.mapLibraryName(name));
    }

    public static void install() throws IOException {
        // REPLACE_EXISTING lets every test call install, whether or not an earlier test left the
        // copy or removed it.
        Files.copy(built().toPath(), sdkLibrary().toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void remove() throws IOException {
        Files.deleteIfExists(sdkLibrary().toPath());
    }

    /** The stand-in's token: FNV-1a 64 over the key, user values, URL and version, each ended by a zero byte. */
    public static String token(int version, String licenseKey, String userId, String userInfo, String ip, String url) {
        // The FNV-1a 64 offset basis. The multiplier below is the 64-bit FNV prime.
        long hash = 0xcbf29ce484222325L;
        for (String value : new String[] { licenseKey, userId, userInfo, ip, url, Integer.toString(version) }) {
            // The zero byte keeps ("ab", "c") and ("a", "bc") from hashing alike.
            for (byte b : (value + "\0").getBytes(StandardCharsets.UTF_8)) {
                // The mask reads the byte as unsigned. The multiply wraps modulo 2^64, as FNV-1a
                // expects.
                hash = (hash ^ (b & 0xff)) * 0x100000001b3L;
            }
        }
        // Zero-padded lowercase hex, so version 1 always gives "1:" and 16 hex digits.
        return version + ":" + String.format("%016x", hash);
    }
}
