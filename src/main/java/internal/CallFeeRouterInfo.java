/*
 * One phone-bill route: operator, route info, channel and the optional fee channel.
 */
package internal;

/**
 * All four fields are final and set once in a constructor, so a route never changes after it is
 * built.
 */
public class CallFeeRouterInfo {
    public final String operatorKey;
    public final String info;
    public final String channel;
    public final String feeChannelNo;

    public CallFeeRouterInfo(String operatorKey, String info, String channel) {
        // The three-argument form passes null, so a null feeChannelNo marks a route built without
        // a fee channel.
        this(operatorKey, info, channel, null);
    }

    public CallFeeRouterInfo(String operatorKey, String info, String channel, String feeChannelNo) {
        this.operatorKey = operatorKey;
        this.info = info;
        this.channel = channel;
        this.feeChannelNo = feeChannelNo;
    }
}
