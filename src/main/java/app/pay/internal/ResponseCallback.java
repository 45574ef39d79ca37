/*
 * Receives a parsed pay-server answer.
 */
package app.pay.internal;

public interface ResponseCallback {
    void onResponse(BaseResponse response);
}
