package com.huawei.hms.core.common.observer;

/**
 * Observer notified by CommonNotifierManager.
 */
public interface IObserver {
    /**
     * Called when the data changes.
     *
     * @param useId value passed by the notifier
     */
    void onDataChanged(int useId);
}
