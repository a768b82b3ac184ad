/*
 * Checks the request signature from RequestEncryptionTool.EncryptionParameters. Two maps with the
 * same entries in different insertion order must sign alike, even with like_type held as Integer 1
 * in one and String "1" in the other. The result must be 32 characters with no lowercase letters,
 * and changing any single one of the six inputs must change it.
 */
package com.ixnotix.baobeimall.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RequestEncryptionToolTest {

    /**
     * Passes its arguments straight through in the same order, so each assertion below can vary
     * one named input against the base call.
     */
    private static String sign(Map<String, Object> params, String timestamp, String mock, String appid, String method, String nonce) {
        return RequestEncryptionTool.EncryptionParameters(params, timestamp, mock, appid, method, nonce);
    }

    @Test
    public void signCoversEverySignedFieldAndIgnoresOrder() {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("video_id", "7");
        a.put("like_type", 1);
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("like_type", "1");
        b.put("video_id", "7");
        String base = sign(a, "100", "0", "app", "key", "n1");
        assertEquals(base, sign(b, "100", "0", "app", "key", "n1"));
        assertEquals(32, base.length());
        // Equal to its own upper-cased copy means the signature holds no lowercase letters.
        assertEquals(base.toUpperCase(), base);

        // A copy of a with only video_id changed from "7" to "8"; order was already shown not to
        // matter, so a new signature here can only come from the changed value.
        Map<String, Object> c = new HashMap<>(a);
        c.put("video_id", "8");
        assertNotEquals(base, sign(c, "100", "0", "app", "key", "n1"));
        // From here each call changes exactly one of timestamp, mock, appid, method and nonce from
        // the base call.
        assertNotEquals(base, sign(a, "101", "0", "app", "key", "n1"));
        assertNotEquals(base, sign(a, "100", "1", "app", "key", "n1"));
        assertNotEquals(base, sign(a, "100", "0", "app2", "key", "n1"));
        assertNotEquals(base, sign(a, "100", "0", "app", "key2", "n1"));
        assertNotEquals(base, sign(a, "100", "0", "app", "key", "n2"));
    }
}
