/*
 * Encrypts the secrets of a saved AppScope: AES-256/GCM with a random key kept in the app's private
 * files (created on first use). V1 text = Base64 of iv + ciphertext; the legacy form keeps the iv
 * apart (Base64). Never throws: "" on any error.
 */
package com.huawei.hms.auth.utils;

import android.content.Context;
import android.util.Base64;

import com.huawei.hms.context.AppContext;
import com.huawei.hms.support.log.HMSLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each encryption gets a fresh 12-byte IV from SecureRandom and a 128-bit GCM tag. Every Cipher is
 * built by one helper from a mode and an IV, so the V1 and legacy decrypt forms differ only in
 * where the IV comes from. The key is read or created once under the class lock and then reused
 * from a static field for the rest of the process. Any failure, such as a missing context, bad
 * Base64 or a tag that does not verify, is logged by exception class name only.
 */
public final class AESUtil {
    private static final String TAG = "AESUtil";

    private static final String KEY_FILE = "auth_scope.key";

    private static final int IV_LEN = 12;

    /**
     * Null until the first call reaches getKey, then shared by every later encrypt and decrypt.
     */
    private static SecretKeySpec key;

    private AESUtil() {
    }

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Puts the IV at the front of a buffer sized for both parts, then the ciphertext,
            // which in GCM already ends with the 16-byte tag. For example, 5 plain bytes give 12 +
            // 5 + 16 = 33 bytes, which is 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LEN + data.length);
            System.arraycopy(data, 0, out, IV_LEN, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            HMSLog.e(TAG, "encrypt failed: " + e.getClass().getSimpleName());
            return "";
        }
    }

    public static String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // The first 12 bytes are the IV and the rest is ciphertext plus tag. Input too short
            // to hold both cannot verify, so it ends in the catch and gives "".
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_LEN)).doFinal(in, IV_LEN, in.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            HMSLog.e(TAG, "decrypt failed: " + e.getClass().getSimpleName());
            return "";
        }
    }

    public static String decrypt(String text, String iv) {
        try {
            // Here the IV and the ciphertext arrive as separate Base64 strings, so nothing is
            // sliced off the text.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Base64.decode(iv, Base64.NO_WRAP))
                    .doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            HMSLog.e(TAG, "decrypt failed: " + e.getClass().getSimpleName());
            return "";
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits. Decryption throws unless the tag matches the key, the IV
        // and the ciphertext.
        cipher.init(mode, getKey(), new GCMParameterSpec(128, iv));
        return cipher;
    }

    private static synchronized SecretKeySpec getKey() throws Exception {
        if (key == null) {
            // A null context throws at getFilesDir, and the public methods catch that and return
            // "".
            Context context = AppContext.getCoreBaseContext();
            File file = new File(context.getFilesDir(), KEY_FILE);
            byte[] raw;
            // Only a file of exactly 32 bytes (an AES-256 key) is reused. A missing file reports
            // length 0, so the first call generates and writes a key. A file of any other length
            // is also overwritten, and text encrypted under the earlier key then decrypts to "".
            if (file.length() == 32) {
                raw = Files.readAllBytes(file.toPath());
            } else {
                raw = new byte[32];
                new SecureRandom().nextBytes(raw);
                Files.write(file.toPath(), raw);
            }
            key = new SecretKeySpec(raw, "AES");
        }
        return key;
    }
}
