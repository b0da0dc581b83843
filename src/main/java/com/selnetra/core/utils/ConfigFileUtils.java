/*
 * Packs a JSON object into a binary blob and back. The blob is an 8-byte header, six magic bytes
 * and a big-endian 16-bit version, followed by the UTF-8 JSON text XOR-ed with a repeating key.
 * encodeConfig and decodeConfig both pass the payload through xorTransform, which is its own
 * inverse, so the same key restores the bytes. decodeConfig reports bad input by returning null
 * rather than throwing.
 */
package com.selnetra.core.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFileUtils {

    private static final byte[] kMagic = {0x4A, 0x44, 0x44, 0x43, 0x46, 0x47}; // "JDDCFG"
    private static final int kMagicLen = kMagic.length;
    private static final int kVersionLen = 2;
    private static final short kSupportedVersion = 1;
    private static final int kHeaderTotalLen = kMagicLen + kVersionLen;

    /**
     * Byte i is XOR-ed with key[i % key.length]. For example, data {0x01, 0x02, 0x03} with key
     * {0xFF, 0x0F} gives {0xFE, 0x0D, 0xFC}. Null or empty data or key returns the data array
     * itself, not a copy.
     */
    public static byte[] xorTransform(byte[] data, byte[] key) {
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            return data;
        }

        byte[] out = new byte[data.length];
        int keyLen = key.length;
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % keyLen]);
        }
        return out;
    }

    public static byte[] encodeConfig(JSONObject config, byte[] key) {
        if (config == null || key == null || key.length == 0) {
            return null;
        }

        byte[] jsonBytes;
        try {
            jsonBytes = config.toString().getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }

        byte[] encrypted = xorTransform(jsonBytes, key);

        // Example: a config of "{}" is 2 bytes, so the blob is 8 + 2 = 10 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(kHeaderTotalLen + encrypted.length);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(kMagic);
        buffer.putShort(kSupportedVersion);
        buffer.put(encrypted);

        return buffer.array();
    }

    public static JSONObject decodeConfig(byte[] data, byte[] key) {
        if (data == null) {
            return null;
        }
        // Exactly eight bytes passes this check and leaves an empty payload, which then fails JSON
        // parsing and returns null.
        if (data.length < kHeaderTotalLen) {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.BIG_ENDIAN);

        byte[] magic = new byte[kMagicLen];
        buffer.get(magic);
        if (!bytesEqual(magic, kMagic)) {
            return null;
        }

        short version = buffer.getShort();
        if (version != kSupportedVersion) {
            return null;
        }

        byte[] encrypted = new byte[data.length - kHeaderTotalLen];
        buffer.get(encrypted);

        // A null or empty key leaves the payload as it is, so only unmasked JSON would parse.
        byte[] decrypted = xorTransform(encrypted, key);

        try {
            String jsonString = new String(decrypted, "UTF-8");
            return new JSONObject(jsonString);
        } catch (UnsupportedEncodingException | JSONException e) {
            return null;
        }
    }

    private static boolean bytesEqual(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
}
