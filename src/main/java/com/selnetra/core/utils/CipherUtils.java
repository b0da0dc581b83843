/*
 * Keeps app values in an encrypted preferences store and wraps RSA encryption and decryption with
 * a public key. initEncryptedPreferences must run first. It reads or creates a per-install
 * password from a store with a fixed password, loads the public key into the salted g_PublicKey
 * field, registers the account store as the library singleton, and checks the package's
 * first-install time against the stored one. The get and set methods then go through that
 * singleton, storing each value with a random suffix and random salt digits. The RSA methods strip
 * the salt from g_PublicKey on each call and rebuild the key, returning an empty string on any
 * failure.
 */
package com.selnetra.core.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.selnetra.EasyOrder;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

public class CipherUtils {

    private static final String ERR_TAG = "CipherUtils";

    /**
     * Holds the Base64 public key with nine salt digits inserted by insertSalt, so every reader
     * must pass it through removeSalt first. It stays empty until initEncryptedPreferences
     * decrypts a key.
     */
    private static String g_PublicKey = "";
    private static final String ENCRYPTED_PREF_FILE = "account";
    /**
     * Separates a stored value from its random suffix: setEncryptedString appends it and
     * getEncryptedString splits on it. A value that itself contains this text is cut at its first
     * occurrence when read back.
     */
    private static final String ENCRYPTED_VALUE_DELIMITER = ",rnd=";
    /**
     * Base offsets for the salt digits. Because insertSalt adds i to each, on a long enough string
     * the digits land at indices 1, 4, 9, 12, 15, 20, 24, 32 and 38, and removeSalt deletes those
     * same indices.
     */
    private static final int[] SALT_POSITION = new int[]{
            1, 3, 7, 9, 11, 15, 18, 25, 30};

    /**
     * Returns false if the package info cannot be read or the stored first-install time differs
     * from the one the package manager reports. The first run records the time and returns true.
     */
    public static boolean initEncryptedPreferences(Context context) {
        // This store is built on the application instance with a fixed password. It only holds the
        // per-install password, under a key name decrypted from the embedded string.
        EncryptedPreferences preferences = new EncryptedPreferences.Builder(EasyOrder.getInstance())
                .withPreferenceName(ENCRYPTED_PREF_FILE)
                .withEncryptionPassword("ENCRYPTION_PASSWORD_PLACEHOLDER")
                .build();

        String encryptKey = preferences.getUtils().decryptStringValue(
                "pkd5fH315rx0P1XxgeZx0P2XxBx0P1XxUmM9gx0P3Xxx0P3Xx");
        String encryptPassword;
        // The key material behind the placeholder password is missing, so decryption gives null.
        // The password then cannot be stored and lasts for this run only.
        if (encryptKey != null && preferences.contains(encryptKey)) {
            encryptPassword = preferences.getString(encryptKey, "");
        } else {
            // With no stored entry, a fresh random UUID becomes the password of the account store.
            encryptPassword = UUID.randomUUID().toString();
            if (encryptKey != null) {
                preferences.edit().putString(encryptKey, encryptPassword).apply();
            }
        }

        // The public key is kept salted in memory. Without it (null) g_PublicKey stays empty and
        // every RSA call fails.
        String publicKey = preferences.getUtils().decryptStringValue(
                "dBdbqWq6vGoZsmWPhzeL1ZrDc6xxXcJC6g5ftGwMhArvIx0P2Xx2KCX8EO1KdQIt00ZxU7J3vYJnyM5P0" +
                "2RHvyaUeVx4kWNUzfuTXk0FmMLA5Olx0P1Xx3oXAA9hBaz4pSrzuin6iMhwneGx0P2XxdoCsmovolZkrl482jD8rU" +
                "qZqDOFNHFVx0P2XxLG0LIbFqZ0ZDRXSK4gBFIxjjqsSAbdGdfdQ9LhDMgIdJY4WEsW6w4MenPtkFLEH7aW1PbSzRn" +
                "CMJoJQsDQHfUOTwEgsmj3x0P1XxxXzrY6N4MR0mcnY6FGOkqS0qaO89BRNbq9qk8MHGVRmtwgALBhcgTaBKABnXvQB" +
                "Qrpx0P2XxRJx0P1Xxx0P1XxkGZGQ1uQO8s3s3FKvPyZLaZDOvP52AMyUx0P1XxXiFLQ8PaKv2x0P2Xx" +
                "lcvyyelTdzi4M7D2lyg7t537yKWTqTtDIsPYx0P1Xxx0P2XxHHx0P1XxHOzF1kl1KKlUluoSTEFJWpzIgJ4VXvjg" +
                "x0P2XxNGAFx0P1Xx4RK9mWMJhpf1VmlgOwLJuje16GhRTRB11x0P2XxeFcXuCsyqQsu8MVx0P1Xxl5Rht3ZMFcPbf" +
                "U0EWPqJx0P1Xx8CEjGQx0P3Xxx0P3Xx");
        if (publicKey != null) {
            // The key is salted before it is kept, and each RSA call removes the salt again.
            g_PublicKey = insertSalt(publicKey);
        }

        // withSaveAsSingleton registers this store as the instance that the get and set methods
        // fetch, so those methods depend on this call having run.
        EncryptedPreferences accountPreferences = new EncryptedPreferences.Builder(context)
                .withPreferenceName(ENCRYPTED_PREF_FILE)
                .withEncryptionPassword(encryptPassword)
                .withSaveAsSingleton(true)
                .build();

        long firstInstanceTime;

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            // Should never occur. Fail the security check here.
            return false;
        }

        // Only the first run writes the time, and later runs read the stored one back.
        if (accountPreferences.contains("firstInstallTime")) {
            firstInstanceTime = accountPreferences.getLong("firstInstallTime", -1);
        } else {
            firstInstanceTime = pi.firstInstallTime;

            accountPreferences.edit()
                    .putLong("firstInstallTime", firstInstanceTime)
                    .apply();
        }

        // On the first run both values come from the same PackageInfo, so the check passes.
        if (pi.firstInstallTime != firstInstanceTime) {
            Log.e(ERR_TAG, "Failed the security check.");
            return false;
        }

        return true;
    }

    public static String getEncryptedString(String name, String defValue) {
        // A missing entry comes back as "", which removeSalt returns unchanged because it is
        // shorter than nine characters, so the method returns defValue. A stored "value,rnd=N"
        // yields "value".
        String valueWithRnd = removeSalt(EncryptedPreferences.getSingletonInstance().getString(name, ""));
        if (valueWithRnd.length() == 0) return defValue;
        if (valueWithRnd.contains(ENCRYPTED_VALUE_DELIMITER)) {
            return valueWithRnd.split(ENCRYPTED_VALUE_DELIMITER, 2)[0];
        }

        return defValue;
    }

    public static int getEncryptedInt(String name, int defValue) {
        // A stored value that is not an integer makes parseInt throw NumberFormatException. A
        // missing entry parses the string form of defValue.
        return Integer.parseInt(getEncryptedString(name, String.valueOf(defValue)));
    }

    public static boolean getEncryptedBoolean(String name, boolean defValue) {
        // Any stored text other than "true", ignoring case, reads as false.
        return Boolean.parseBoolean(getEncryptedString(name, String.valueOf(defValue)));
    }

    public static void setEncryptedString(String name, String value) {
        // The random suffix means two writes of the same value store different text.
        value += ENCRYPTED_VALUE_DELIMITER + MathUtils.generateRandomNumber();
        value = insertSalt(value);
        EncryptedPreferences.getSingletonInstance().edit().putString(name, value).apply();
    }

    public static void setEncryptedInt(String name, int value) {
        setEncryptedString(name, String.valueOf(value));
    }

    public static void setEncryptedBoolean(String name, boolean value) {
        setEncryptedString(name, String.valueOf(value));
    }

    // Inserts a random digit at each salt position.
    private static String insertSalt(String value) {
        StringBuilder builder = new StringBuilder(value);
        for (int i = 0; i < SALT_POSITION.length; i++) {
            int saltNumber = MathUtils.generateRandomNumber(0, 9);
            // Positions are taken in rising order and offset by i, so each insert lands after the
            // digits already placed and leaves them at their indices. On a short value the later
            // digits are clamped to its end.
            builder.insert(Math.min(SALT_POSITION[i] + i, builder.length()), saltNumber);
        }
        return builder.toString();
    }

    private static String removeSalt(String saltedValue) {
        // Strings shorter than nine characters, including the empty string from a missing entry,
        // are returned unchanged.
        if (saltedValue.length() < SALT_POSITION.length) return saltedValue;
        StringBuilder builder = new StringBuilder(saltedValue);
        // Deleting from the highest index down keeps the lower salt indices from shifting,
        // mirroring the rising order insertSalt used.
        for (int i = SALT_POSITION.length - 1; i >= 0; i--) {
            builder.deleteCharAt(Math.min(SALT_POSITION[i] + i, builder.length() - 1));
        }
        return builder.toString();
    }


    private static String decryptByRSAPublicKey(String content){
        return decryptByRSAPublicKey(content,
                CipherUtils.removeSalt(CipherUtils.g_PublicKey));
    }

    /**
     * The key is Base64 text of an X.509 SubjectPublicKeyInfo. Any decoding or key-building error
     * is logged and yields "".
     */
    private static String decryptByRSAPublicKey(String content,String publicKey){
        String result = "";
        try{
            BASE64Decoder base64Decoder = new BASE64Decoder();
            byte[] buffer = base64Decoder.decodeBuffer(publicKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey1 = keyFactory.generatePublic(keySpec);
            result = decryptByRSA(content, publicKey1);
        }catch (Exception e){
            Log.e(ERR_TAG,e.toString());
        }
        return result;
    }

    /**
     * Decrypting with a public key under PKCS#1 padding recovers data that the matching private
     * key encrypted. The content is Base64 text, and the plaintext bytes become a String in the
     * platform default charset. Any failure returns "".
     */
    private static String decryptByRSA(String content, Key key) {
        String result = "";
        try {
            Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            BASE64Decoder base64Decoder = new BASE64Decoder();
            byte[] source = base64Decoder.decodeBuffer(content);
            byte[] target = cipher.doFinal(source);
            result = new String(target);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ERR_TAG,e.toString());
        }
        return result;
    }

    /**
     * Fields are split on "<=!>". A failed decryption returns "", which splits into a one-element
     * array holding "".
     */
    public static String[] decryptByRSA(String encryptedString){
        String decryptedString = decryptByRSAPublicKey(encryptedString);
        if(decryptedString == null) return null;
        String[] strings = null;
        try {
            strings = decryptedString.split("<=!>");
        }catch (Exception e){
            Log.e(ERR_TAG, e.toString());
        }
        return strings;
    }

    public static String encryptByRSA(String... strings){
        StringBuilder stringBuilder = new StringBuilder();
        for(String eachString :strings){
            stringBuilder.append(">=!<").append(eachString);
        }
        // Example: ("a", "b") builds ">=!<a>=!<b", and replaceFirst drops the leading marker to
        // give "a>=!<b". With no arguments the empty string is encrypted.
        String targetString = stringBuilder.toString().replaceFirst(">=!<","");
        return encryptByRSAPublicKey(targetString);
    }

    /**
     * Rebuilds the public key from the unsalted g_PublicKey in the same way as
     * decryptByRSAPublicKey, returning "" on any error.
     */
    private static String encryptByRSAPublicKey(String content){
        String result = "";
        try{
            BASE64Decoder base64Decoder2 = new BASE64Decoder();
            byte[] buffer2 = base64Decoder2.decodeBuffer(removeSalt(g_PublicKey));
            X509EncodedKeySpec keySpec2 = new X509EncodedKeySpec(buffer2);
            KeyFactory keyFactory2 = KeyFactory.getInstance("RSA");
            PublicKey publicKey2 = keyFactory2.generatePublic(keySpec2);
            result = encryptByRSA(content, publicKey2);
        }catch (Exception e){
            Log.e(ERR_TAG,e.toString());
        }
        return result;
    }

    /**
     * RSA with PKCS#1 v1.5 padding accepts at most the key size in bytes minus 11 bytes of input.
     * Longer content makes doFinal throw, and the method returns "". Input bytes use the platform
     * default charset, and the output is Base64 text.
     */
    private static String encryptByRSA(String content, Key key) {
        String result = "";
        try {
            Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] source = content.getBytes();
            byte[] target = cipher.doFinal(source);
            BASE64Encoder encoder = new BASE64Encoder();
            result = encoder.encode(target);
        } catch (Exception e) {
            Log.e(ERR_TAG, e.toString());
        }
        return result;
    }

    public static void main(String[] args) {

    }
}
