/*
 * Loads a native library by name. If the default path fails, the library is copied out of the
 * app's own APK into a private directory and loaded from that file. The copy takes the entry for
 * the most preferred supported ABI and sets its permissions before System.load runs.
 */
package com.norvonia.sdk.nativeloader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoader {

    private static final String LIB_DIR_NAME = "lib";
    private static final int BUFFER_SIZE = 4096;
    private static final int MAX_ATTEMPTS = 5;

    private LibraryLoader() {
    }

    /**
     * Does nothing for a null context or an empty name. A file left by an earlier extraction is
     * loaded as it is. If extraction gives up, System.load throws UnsatisfiedLinkError.
     */
    @SuppressWarnings("deprecation")
    public static void loadLibrary(final Context ctx, final String lib) {

        if (null == ctx) {
            return;
        }

        if (TextUtils.isEmpty(lib)) {
            return;
        }

        try {
            // Try the default library path first
            System.loadLibrary(lib);
            return;
        } catch (final UnsatisfiedLinkError linkError) {
            // Library needs to be manually loaded

            final File libFile = getLibraryFile(ctx, lib);

            if (!libFile.exists()) {
                extractLibrary(ctx, lib);
            }

            System.load(libFile.getAbsolutePath());
        }
    }

    private static File getLibDir(final Context ctx) {
        return ctx.getDir(LIB_DIR_NAME, Context.MODE_PRIVATE);
    }

    private static File getLibraryFile(final Context ctx, final String lib) {
        // For example, "foo" maps to "libfoo.so" on Android, which gives the file libfoo.so inside
        // the app's lib directory.
        final String libName = System.mapLibraryName(lib);
        return new File(getLibDir(ctx), libName);
    }

    @SuppressWarnings("deprecation")
    private static void extractLibrary(final Context ctx, final String lib) {

        ZipFile zipFile = null;

        try {
            final ApplicationInfo applicationInfo = ctx.getApplicationInfo();
            {
                int attempts = 0;
                // attempts++ is a post-increment, so the check passes for 0 through 4, which gives
                // five tries.
                while (attempts++ < MAX_ATTEMPTS) {
                    try {
                        zipFile = new ZipFile(new File(applicationInfo.sourceDir), ZipFile.OPEN_READ);
                        break;
                    } catch (final IOException ex) {
                        // Cannot read APK
                    }
                }
            }

            // If every open failed, nothing is extracted and the caller's System.load reports the
            // missing file.
            if (zipFile == null) {
                return;
            }

            // Trying to find a compatible ABI

            int attempts = 0;
            // Each pass is one extraction attempt. A failed create or copy moves on to the next
            // pass. A finished copy reaches the break. A missing entry throws at once, with no
            // retry.
            while (attempts++ < MAX_ATTEMPTS) {
                {
                    String sLibFileName = null;

                    ZipEntry ze = null;

                    // SUPPORTED_ABIS runs from most to least preferred. A device listing arm64-v8a
                    // before armeabi-v7a therefore uses lib/arm64-v8a/libfoo.so when the APK has
                    // it. Before Lollipop, the single CPU_ABI is used.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
                        // Search for abi in the preferred order
                        for (final String abi : Build.SUPPORTED_ABIS) {
                            sLibFileName = LIB_DIR_NAME + "/" + abi + "/" + System.mapLibraryName(lib);
                            ze = zipFile.getEntry(sLibFileName);

                            if (ze != null) {
                                break;
                            }
                        }
                    } else {
                        sLibFileName = LIB_DIR_NAME + "/" + android.os.Build.CPU_ABI + "/" + System.mapLibraryName(lib);
                        ze = zipFile.getEntry(sLibFileName);
                    }

                    if (ze == null) {
                        if (sLibFileName != null) {
                            throw new LibraryNotFoundException(sLibFileName);
                        } else {
                            throw new LibraryNotFoundException(lib);
                        }
                    }

                    final File libFile = getLibraryFile(ctx, lib);
                    // The old file is removed so that createNewFile can succeed. A false result
                    // skips to the next pass.
                    libFile.delete();
                    
                    try {
                        if (!libFile.createNewFile()) {
                            // Cannot write lib
                            continue;
                        }
                    } catch (final IOException ex) {
                        // Cannot write lib
                        continue;
                    }

                    InputStream inputStream = null;
                    OutputStream outputStream = null;

                    try {
                        inputStream = zipFile.getInputStream(ze);
                        outputStream = new FileOutputStream(libFile);
                        copyStream(inputStream, outputStream);
                    } catch (final FileNotFoundException ex) {
                        // Cannot write lib
                        libFile.delete();
                        continue;
                    } catch (final IOException ex) {
                        // Cannot write lib
                        libFile.delete();
                        continue;
                    } finally {

                        closeQuietly(inputStream);
                        closeQuietly(outputStream);
                    }

                    // The file is made readable and executable by everyone and writable only by
                    // its owner.
                    libFile.setReadable(true, false);
                    libFile.setExecutable(true, false);
                    libFile.setWritable(true);
                }
                break;
            }

        } finally {
            // The APK zip is closed even when LibraryNotFoundException escapes.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (final IOException e) {
                // Ignore
            }
        }
    }

    private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // read returns -1 at the end of the stream, and each write covers only the bytes actually
        // read.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * This exception is unchecked, so it escapes both loadLibrary and extractNativeLibrary, which
     * catch only UnsatisfiedLinkError.
     */
    private static class LibraryNotFoundException extends RuntimeException {
        public LibraryNotFoundException(final String message) {
            super(message);
        }
    }

    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Ignore
        }
    }
}
