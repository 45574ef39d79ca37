/*
 * Receives the answer of a GRS look-up.
 */
package app.pay.internal;

public interface GrsCallback {
    void onGrsResult(GrsResult result);

    void onGrsError(String errorCode);
}
