/*
 * Builds the two form fields of an upload request: makePolicy turns the save key, expiry and
 * bucket into a JSON object and encodes it as Base64, and getSignature hashes any text to
 * lower-case hex MD5. Both methods are static and share no state, so they can be called in any
 * order.
 */
package com.valvivo.read.upyun;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Policy and signature of the UpYun form API.
 */
public class UpYunPolicyUtils {

    /**
     * Base64 (no line breaks) of {"save-key":saveKey,"expiration":expiration,"bucket":bucket}.
     */
    public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
        try {
            JSONObject policy = new JSONObject();
            policy.put("save-key", saveKey);
            policy.put("expiration", expiration);
            policy.put("bucket", bucket);
            // NO_WRAP keeps the Base64 on one line with no trailing newline, so the policy is one
            // unbroken field value.
            return Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new UpYunException("policy", e);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String getSignature(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" rather than a
                // sign-extended value; %02x pads 0x0a to "0a", so the 16-byte digest always gives
                // 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 must exist on every Java platform, so these checked exceptions are
            // rethrown unchecked rather than declared.
            throw new RuntimeException(e);
        }
    }
}
