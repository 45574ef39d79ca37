/*
 * Transport contract for the API client: send and post both deliver a request through a client and
 * report back through CallBack.
 */
package com.huawei.hms.support.api.transport;

import com.huawei.hms.support.api.client.ApiClient;

/**
 * Interface of the transmission channel of the API Client.
 *
 */
public interface DatagramTransport {

    /**
     * Sends the request.
     *
     * @param client  HMS connect client
     * @param handler Call back when got the response
     */
    void send(ApiClient client, CallBack handler);

    /**
     * Posts the request.
     *
     * @param client  HMS connect client
     * @param handler Call back when got the response
     */
    void post(ApiClient client, CallBack handler);

    /**
     * Receives the numeric response code together with the decoded response entity.
     */
    interface CallBack {
        void onCallback(int responseCode, IMessageEntity message);
    }
}
