/*
 * Holds the metadata of one remote config file (id, version, download URL and signature) and
 * checks downloaded bytes against the signature. The check hashes the content followed by the
 * version's UTF-8 bytes with SHA-256, writes the digest as lowercase hex and compares that text
 * with the stored signature.
 */
package com.huawei.hms.framework.network.restclient.conf;

import android.text.TextUtils;

import com.huawei.hms.framework.common.Logger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ConfigFile {
    private static final String TAG = "ConfigFile";

    /**
     * Chunk size for digest updates
     */
    private static final int BUFFER_SIZE = 8192;

    private static final char[] DIGITS_LOWER = new char[]{'0',
        '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Config file id
     */
    private String fileId;

    /**
     * Config version
     */
    private String ver;

    /**
     * Config download url
     */
    private String downloadUrl;

    /**
     * 签名
     */
    private String signature;

    /**
     * Gets file id
     *
     * @return the file id
     */
    public String getFileId() {
        return fileId;
    }

    /**
     * Sets file id
     *
     * @param fileId The file id
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Gets version
     *
     * @return The version
     */
    public String getVer() {
        return ver;
    }

    /**
     * Sets version
     *
     * @param version The version
     */
    public void setVer(String version) {
        this.ver = version;
    }

    /**
     * Gets download url
     *
     * @return The download url
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Sets download url
     *
     * @param downloadUrl The download url
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * 获取签名
     *
     * @return 签名信息
     */
    public String getSignature() {
        return signature;
    }

    /**
     * 保存签名
     *
     * @param sn 签名
     */
    public void setSignature(String sn) {
        this.signature = sn;
    }

    /**
     * 验证文件hash与签名是否一致
     *
     * @param input 待验证文件
     * @return boolean true代表验证成功 false代表验证失败
     */
    public boolean verifySignature(byte[] input) {
        // Without a version there is no salt, so the check fails without hashing.
        String version = getVer();
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        // The version acts as a salt and is hashed after the content.
        byte[] salt = version.getBytes(Charset.forName("UTF-8"));
        String hexHash = "";
        // Null or empty input, or a missing algorithm, raises IllegalArgumentException here, and
        // the comparison below then uses an empty hash.
        try {
            hexHash = byteArrayToHexString(hash(input, salt, "SHA-256"), DIGITS_LOWER);
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, "file is empty or no such algorithm");
        }
        // Case-sensitive match against the lowercase hex; a null signature gives false.
        return hexHash.equals(signature);
    }

    /**
     * Each byte becomes two characters, high nibble first, so a 32-byte SHA-256 digest gives 64
     * characters; for example 0x3A gives "3a".
     */
    private static String byteArrayToHexString(byte[] bytes, char[] toDigits) {
        int bytesLen = bytes.length;
        char[] hexDigits = new char[bytesLen << 1];
        int byteIndex = 0;
        int charIndex = 0;
        while (byteIndex < bytesLen) {
            // Masking with 240 (0xF0) before the unsigned shift drops the sign extension of
            // negative bytes: byte -1 gives 0xF0 >>> 4 = 15, which is 'f'.
            hexDigits[charIndex++] = toDigits[(240 & bytes[byteIndex]) >>> 4];
            hexDigits[charIndex++] = toDigits[15 & bytes[byteIndex]];
            byteIndex++;
        }
        return new String(hexDigits);
    }

    /**
     * The content goes in as one update and the salt in chunks of up to 8192 bytes; the digest is
     * the same as one update of content plus salt.
     */
    private static byte[] hash(byte[] input, byte[] salt, String algorithm) {
        if (input == null) {
            throw new IllegalArgumentException("Data downloaded from inputstream is null.");
        }
        if (input.length == 0) {
            throw new IllegalArgumentException("Input file is empty.");
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                digest.update(input);
                if (salt != null && salt.length > 0) {
                    int offset = 0;
                    // For example, a 10000-byte salt is fed as 8192 bytes and then 1808 bytes.
                    while (offset < salt.length) {
                        if (offset + BUFFER_SIZE <= salt.length) {
                            digest.update(salt, offset, BUFFER_SIZE);
                        } else {
                            digest.update(salt, offset, salt.length - offset);
                        }
                        offset += BUFFER_SIZE;
                    }
                }

                return digest.digest();
            } catch (NoSuchAlgorithmException e) {
                // Turned into IllegalArgumentException so that verifySignature's one catch covers
                // both the empty input and the algorithm cases.
                throw new IllegalArgumentException(
                    "No or None supported such algorithm:" + algorithm, e);
            }
        }
    }
}
