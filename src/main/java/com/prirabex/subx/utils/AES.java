package com.prirabex.subx.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes one text field of the question bank: lowercase hex of AES/CBC/PKCS5Padding cipher text,
 * with the key and the IV taken as UTF-8 bytes zero-padded to 16.
 */
public class AES {
    private final byte[] key;
    private final byte[] iv;

    public AES(String key, String iv) {
        this.key = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        this.iv = Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16);
    }

    /**
     * Returns null for null, so that the callers' removeA turns a missing field into "".
     */
    public String desEncrypt(String hex) throws Exception {
        if (hex == null) return null;
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
