/*
 * Checks that an Init which fails with UnsatisfiedLinkError does not block a later Init. It also
 * checks that once Init has succeeded, a second Init with another key leaves the first key in
 * effect.
 */
package com.norvonia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initSendsTheKeyOnceAndIsFreeToRetryAfterAFailedLoad() throws Exception {
        // With the SDK library file deleted, loading fails, so Init must throw.
        NativeStub.remove();
        assertThrows(UnsatisfiedLinkError.class, () -> SWProtectSDK.Init("key-A"));

        NativeStub.install();
        SWProtectSDK.Init("key-A");
        // The expected token below is built from key-A, so this call must not replace the key.
        SWProtectSDK.Init("key-B");
        SWProtectSDK.setUserInfo("sess-1", "tag-a", "127.0.0.1");

        assertEquals(NativeStub.token(1, "key-A", "sess-1", "tag-a", "127.0.0.1", "https://shop.example/"),
                SWProtectSDK.getCookie("https://shop.example/"));
    }
}
