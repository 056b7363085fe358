/*
 * Exercises LibraryLoader and DefaultNativeLibrary under Robolectric. Most tests write a zip
 * holding one library entry and point the application's sourceDir at it, then ask LibraryLoader to
 * load a library by name. An entry under the first supported ABI is copied into the app's private
 * lib directory. A copy that fails while reading leaves no file behind. An APK without a matching
 * entry throws an exception whose class is named LibraryNotFoundException. A null context or an
 * empty name returns without throwing.
 */
package com.norvonia.sdk.nativeloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Build;

import com.norvonia.sdk.Ladder.LadderClient;
import com.norvonia.sdk.NativeStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Writes a zip standing for the APK, with the stand-in under the given entry, as the app's sourceDir. */
    private void apk(String entry) throws IOException {
        // newFile fails if the file already exists, so apk can be called once per test; the rule
        // gives each test a fresh folder.
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            Files.copy(NativeStub.built().toPath(), zip);
        }
        // Setting sourceDir is what makes the loader read this zip as the application's APK.
        context.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void extractNativeLibraryLoadsTheSdkLibrary() throws Exception {
        NativeStub.install();
        new DefaultNativeLibrary().extractNativeLibrary(context);

        // initialize returning 0 shows the SDK library was loaded by extractNativeLibrary.
        assertEquals(0, new LadderClient().initialize("key-E"));
    }

    @Test
    public void aLibraryNotOnThePathIsCopiedOutOfTheApkAndLoaded() throws Exception {
        apk("lib/" + Build.SUPPORTED_ABIS[0] + "/" + System.mapLibraryName("apkcopy"));

        LibraryLoader.loadLibrary(context, "apkcopy");

        File copy = new File(context.getDir("lib", Context.MODE_PRIVATE), System.mapLibraryName("apkcopy"));
        assertArrayEquals(Files.readAllBytes(NativeStub.built().toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aCopyThatFailsLeavesNoFileForLaterRunsToReuse() throws Exception {
        apk("lib/" + Build.SUPPORTED_ABIS[0] + "/" + System.mapLibraryName("brokencopy"));
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "rw")) {
            // In the first local file header, offset 26 holds the file name length and offset 28
            // the extra field length, both little-endian. The entry's data starts after the
            // 30-byte header plus both lengths.
            apk.seek(26);
            int skip = (apk.read() | apk.read() << 8) + (apk.read() | apk.read() << 8); // name and extra field
            apk.seek(30 + skip);
            // The low bits read as BFINAL 1 and BTYPE 11, a reserved block type that inflaters
            // reject.
            apk.write(0x07); // an invalid deflate block, so every copy fails while reading
        }

        assertThrows(UnsatisfiedLinkError.class, () -> LibraryLoader.loadLibrary(context, "brokencopy"));
        // The partly written copy must be deleted, so a later run cannot pick up a broken library
        // file.
        assertFalse(new File(context.getDir("lib", Context.MODE_PRIVATE), System.mapLibraryName("brokencopy")).exists());
    }

    @Test
    public void anApkWithoutTheLibraryForAnyAbiThrows() throws Exception {
        // The ABI folder is named none, so the entry matches no supported ABI.
        apk("lib/none/" + System.mapLibraryName("absent"));

        RuntimeException e = assertThrows(RuntimeException.class, () -> LibraryLoader.loadLibrary(context, "absent"));
        assertEquals("LibraryNotFoundException", e.getClass().getSimpleName());
    }

    @Test
    public void aNullContextOrAnEmptyNameLoadsNothing() {
        // The test passes as long as neither call throws.
        LibraryLoader.loadLibrary(null, "absent");
        LibraryLoader.loadLibrary(context, "");
    }
}
