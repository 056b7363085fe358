/*
 * Drives LadderClient directly once DefaultNativeLibrary has loaded the native library. It checks
 * that initialize and setUserInfo return status 0 and that getCookie passes its version number
 * into the token.
 */
package com.norvonia.sdk.Ladder;

import static org.junit.Assert.assertEquals;

import com.norvonia.sdk.NativeStub;
import com.norvonia.sdk.nativeloader.DefaultNativeLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LadderClientTest {

    @Test
    public void returnsTheNativeStatusesAndAnswers() throws Exception {
        NativeStub.install();
        // loadNativeLibrary reports a successful load as 1; the library is loaded before any
        // LadderClient call.
        assertEquals(1, new DefaultNativeLibrary().loadNativeLibrary());
        LadderClient client = new LadderClient();

        assertEquals(0, client.initialize("key-L"));
        assertEquals(0, client.setUserInfo("user-1", "info-1", "127.0.0.1", "https://shop.example/"));
        // The token is built from the URL given to getCookie, ending in /a, not the one given to
        // setUserInfo.
        assertEquals(NativeStub.token(101, "key-L", "user-1", "info-1", "127.0.0.1", "https://shop.example/a"),
                client.getCookie("https://shop.example/a", 101));
    }
}
