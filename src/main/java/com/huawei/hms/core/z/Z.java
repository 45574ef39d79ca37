package com.huawei.hms.core.z;

/**
 * Provides a part of the key material.
 */
public final class Z {
    /**
     * Returns the key part.
     *
     * @return the key part
     */
    public static String getKeyPart() {
        return "YOUR_KEY_PART";
    }
}
