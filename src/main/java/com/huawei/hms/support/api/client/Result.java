// Base of an API call's result: carries the call's Status.
package com.huawei.hms.support.api.client;

public abstract class Result {
    private Status status = Status.SUCCESS;

    public Result() {
    }

    public Result(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
