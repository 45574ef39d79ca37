/*
 * Gives the codec for a DataBuffer protocol version; one codec serves every version.
 */
package com.huawei.hms.core.aidl;

public final class CodecLookup {
    private static final MessageCodec CODEC = new MessageCodec();

    private CodecLookup() {
    }

    public static MessageCodec find(int version) {
        return CODEC;
    }
}
