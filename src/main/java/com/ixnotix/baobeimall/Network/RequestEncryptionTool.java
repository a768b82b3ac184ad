/*
 * Produces the values that make up a signed request: random alphanumeric nonces, an MD5 signature
 * over the request fields, and a Base64 value for the authentication header. A caller takes a
 * nonce from getRandomString. It then sends the same timestamp, mock, appid and nonce both as form
 * fields and into EncryptionParameters, and puts GetAuthentication's result in the header. The
 * class holds no instance state, and RANDOM is shared across all calls.
 */
package com.ixnotix.baobeimall.Network;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名与鉴权头的计算，服务端按同样的规则校验。
 */
public class RequestEncryptionTool {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 由字母和数字组成的随机串，用作 nonce
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in CHARS. A length of 0 gives an empty
            // string.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * sign：params 加上 timestamp、mock、appid、nonce 按 key 排序，拼成 k=v&k=v，末尾接 "&key=" + method，
     * 取 MD5 的大写十六进制。值按 String.valueOf 取文字，例如 like_type 1 签为 "like_type=1"。
     */
    public static String EncryptionParameters(Map<String, ?> params, String timestamp, String mock, String appid, String method, String nonce) {
        // TreeMap sorts keys in natural String order, so the joined text does not depend on how
        // params iterates. A params key named timestamp, mock, appid or nonce is overwritten by
        // the puts below.
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // A null value becomes the text "null".
            sorted.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        sorted.put("timestamp", timestamp);
        sorted.put("mock", mock);
        sorted.put("appid", appid);
        sorted.put("nonce", nonce);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Example: params {video_id=5} with timestamp 100, mock 0, appid a, nonce n and method m
        // hashes "appid=a&mock=0&nonce=n&timestamp=100&video_id=5&key=m".
        sb.append("&key=").append(method);
        return md5(sb.toString());
    }

    /**
     * 鉴权头的值：Base64（无换行）编码的 "appid:token:memberId"
     */
    public static String GetAuthentication(String appid, String token, String memberId) {
        String text = appid + ":" + token + ":" + memberId;
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff maps the signed byte into 0..255, so %02X always gives two uppercase
                // digits; for example, byte -1 becomes "FF".
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wraps a checked exception that is not
            // expected to occur.
            throw new IllegalStateException(e);
        }
    }
}
