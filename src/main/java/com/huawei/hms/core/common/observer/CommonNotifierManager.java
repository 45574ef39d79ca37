package com.huawei.hms.core.common.observer;

import com.huawei.hms.support.log.HMSLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the registered observers and notifies them of data changes.
 */
public class CommonNotifierManager {
    private static final String TAG = "CommonNotifierManager";

    private static CommonNotifierManager sInstanceNotifier = null;

    /**
     * Registered observers
     */
    private List<ObserverInfo> observerIdList = new ArrayList<>();

    /**
     * Returns the singleton instance.
     * @return the notifier manager
     */
    public synchronized static CommonNotifierManager getInstance() {
        if (null == sInstanceNotifier) {
            sInstanceNotifier = new CommonNotifierManager();
        }
        return sInstanceNotifier;
    }


    /**
     * Registers an observer; an observer that is already registered is ignored.
     * @param observer observer to register
     */
    public synchronized void registerObserver(IObserver observer) {
        synchronized (observerIdList) {
            if (observer == null) {
                return;
            }

            for (ObserverInfo observerInfo : observerIdList) {
                if (observerInfo.getObserver() == observer) {
                    return;
                }
            }

            observerIdList.add(new ObserverInfo(observer));
            HMSLog.i(TAG, "-------registerObserver----");
        }
    }

    /**
     * Removes a registered observer.
     * @param observer observer to remove
     */
    public void unRegisterObserver(IObserver observer) {
        synchronized (observerIdList) {
            if (observer == null) {
                return;
            }

            Iterator<ObserverInfo> it = observerIdList.iterator();
            while (it.hasNext()) {
                if (it.next().getObserver() == observer) {
                    it.remove();
                    HMSLog.i(TAG, "-------unRegisterObserver----");
                    return;
                }
            }
        }
    }

    /**
     * Notifies all registered observers.
     * @param notifyId value passed to the observers
     */
    public void notifyDataChanged(int notifyId) {
        synchronized (observerIdList) {
            for (ObserverInfo observerInfo : new ArrayList<>(observerIdList)) {
                observerInfo.getObserver().onDataChanged(notifyId);
            }
        }
    }

    public static class ObserverInfo {
        IObserver mObserver;

        public ObserverInfo(IObserver observer) {
            mObserver = observer;
        }

        public IObserver getObserver() {
            return mObserver;
        }
    }
}
