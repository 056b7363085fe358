/*
 * Checks what SWProtectSDK sends to the native side after Init with key-T, which runs before each
 * test. getSecInfo and setGuardId return a string echoing the guard code, user, info, ip, uri, sub
 * and url. getCookie, getSign and getUltraSign return tokens for versions 1, 101 and 102, built
 * from the key, user values and URL.
 */
package com.norvonia.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SWProtectSDKTest {
    private static final String URL = "https://shop.example/pay?x=1";

    @Before
    public void init() throws Exception {
        NativeStub.install();
        SWProtectSDK.Init("key-T");
    }

    @Test
    public void userInfoReachesTheNativeSideInItsOrder() {
        // setUserInfoEx takes the sub value before the URI, yet the reported string lists uri
        // before sub.
        SWProtectSDK.setUserInfoEx("sess-2", "tag-b", "127.0.0.2", "sub-9", "/pay?x=1", URL);
        assertEquals("guard=0;user=sess-2;info=tag-b;ip=127.0.0.2;uri=/pay?x=1;sub=sub-9;url=" + URL,
                SWProtectSDK.getSecInfo());

        // setUserInfo replaces user, info and ip and leaves url empty, while the uri and sub from
        // the earlier call are kept.
        SWProtectSDK.setUserInfo("sess-3", "tag-c", "127.0.0.3");
        assertEquals("guard=0;user=sess-3;info=tag-c;ip=127.0.0.3;uri=/pay?x=1;sub=sub-9;url=",
                SWProtectSDK.getSecInfo());
    }

    @Test
    public void tokensCarryTheirVersionAndWhatWasSent() {
        SWProtectSDK.setUserInfo("sess-1", "tag-a", "127.0.0.1");

        assertEquals(NativeStub.token(1, "key-T", "sess-1", "tag-a", "127.0.0.1", URL), SWProtectSDK.getCookie(URL));
        assertEquals(NativeStub.token(101, "key-T", "sess-1", "tag-a", "127.0.0.1", URL), SWProtectSDK.getSign(URL));
        assertEquals(NativeStub.token(102, "key-T", "sess-1", "tag-a", "127.0.0.1", URL), SWProtectSDK.getUltraSign(URL));
    }

    @Test
    public void setGuardIdSendsTheGuardCode() {
        SWProtectSDK.setUserInfo("sess-4", "tag-d", "127.0.0.4");

        // setGuardId returns the same summary with guard=7; uri, sub and url are expected empty
        // because only setUserInfo ran in this test.
        assertEquals("guard=7;user=sess-4;info=tag-d;ip=127.0.0.4;uri=;sub=;url=", SWProtectSDK.setGuardId(7));
    }
}
