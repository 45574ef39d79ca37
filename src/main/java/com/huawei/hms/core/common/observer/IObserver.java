package com.huawei.hms.core.common.observer;

/**
 * Observer notified by CommonNotifierManager.
 */
public interface IObserver {
    /**
     * Called when the data changes.
     *
     * @param notifyId value passed by the notifier
     */
    void onDataChanged(int notifyId);
}
