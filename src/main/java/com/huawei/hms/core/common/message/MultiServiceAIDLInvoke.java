/*
 * The AIDLInvoke binder that HmsBaseService subclasses name as their type argument.
 */
package com.huawei.hms.core.common.message;

public class MultiServiceAIDLInvoke extends AIDLInvoke {
    public MultiServiceAIDLInvoke() {
        super();
    }
}
