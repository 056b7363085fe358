/*
 * Checks that InitEx, which takes no key, leaves the native side with an empty license key.
 */
package com.norvonia.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitExTest {

    @Test
    public void initExSendsAnEmptyKey() throws Exception {
        NativeStub.install();
        SWProtectSDK.InitEx();
        SWProtectSDK.setUserInfo("sess-1", "tag-a", "127.0.0.1");

        // getCookie yields a version 1 token, so the expected value is NativeStub.token with
        // version 1 and "" in the key's place.
        assertEquals(NativeStub.token(1, "", "sess-1", "tag-a", "127.0.0.1", "https://shop.example/"),
                SWProtectSDK.getCookie("https://shop.example/"));
    }
}
