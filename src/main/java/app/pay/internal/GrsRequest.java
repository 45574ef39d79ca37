/*
 * A GRS look-up: the service whose ROOT address is wanted.
 */
package app.pay.internal;

public class GrsRequest {
    public String serviceName;
}
