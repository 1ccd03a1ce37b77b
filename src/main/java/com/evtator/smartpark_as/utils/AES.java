package com.evtator.smartpark_as.utils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the key shared with the platform; cipher text travels as hex,
 * so it can stand in a URL query unescaped.
 */
public class AES {
    private static final byte[] KEY = "evtator.smartprk".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return HexUtil.formatHexString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            MyLog.e("AES", "encrypt " + e);
            return null;
        }
    }

    /** null when the text is not hex cipher text of this key */
    public static String decrypt(String hex) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(HexUtil.hexStringToBytes(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            MyLog.e("AES", "decrypt " + e);
            return null;
        }
    }

    /** The user JSON {phone, password, type} encrypted, for the user= parameter of H5 pages. */
    public static String toJsonEncrypt_aes(String phone, String password, int type) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("phone", phone == null ? "" : phone);
            obj.put("password", password == null ? "" : password);
            obj.put("type", type);
            return encrypt(obj.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
