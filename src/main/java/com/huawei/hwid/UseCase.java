// Base of the account use cases: a caller sets the request values and the callback, then runs it.
package com.huawei.hwid;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Request values and callback are plain fields with no checks, so they should be set before run;
 * subclasses reach the callback through getUseCaseCallback.
 */
public abstract class UseCase {
    private RequestValues requestValues;
    private UseCaseCallback useCaseCallback;

    /**
     * Parcelable so that a use case's request values can be written into a Parcel, for example
     * inside a Bundle.
     */
    public abstract static class RequestValues implements Parcelable {
        public RequestValues() {
        }
    }

    public interface UseCaseCallback {
        void onSuccess(Bundle data);

        void onError(Bundle data);
    }

    public void setRequestValues(RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    public RequestValues getRequestValues() {
        return requestValues;
    }

    public void setUseCaseCallback(UseCaseCallback useCaseCallback) {
        this.useCaseCallback = useCaseCallback;
    }

    public UseCaseCallback getUseCaseCallback() {
        return useCaseCallback;
    }

    /**
     * Passes the stored request values, which are null if setRequestValues was never called, on
     * the calling thread.
     */
    public void run() {
        executeUseCase(requestValues);
    }

    protected abstract void executeUseCase(RequestValues values);
}
