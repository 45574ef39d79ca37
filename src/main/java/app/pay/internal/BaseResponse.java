/*
 * A parsed pay-server answer: its code, description and the whole JSON.
 */
package app.pay.internal;

import org.json.JSONObject;

public class BaseResponse {
    public JSONObject json = new JSONObject();
    private String returnCode;
    private String returnDesc;

    /**
     * Keeps the whole body. A body without returnCode reads as "client10010", which is the same
     * code send uses for a missing server address, and a missing returnDesc reads as empty.
     */
    void parse(JSONObject body) {
        json = body;
        returnCode = body.optString("returnCode", "client10010");
        returnDesc = body.optString("returnDesc", "");
    }

    /**
     * Sets only the code and text, so json keeps whatever it last held.
     */
    void fail(String code, String desc) {
        returnCode = code;
        returnDesc = desc;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnDesc() {
        return returnDesc;
    }
}
