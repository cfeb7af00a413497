/*
 * Does all scheduling on the service's looper, one message at a time. Every message names a group.
 * arg1 says whether it is a new request or a finished worker, and for a finished worker arg2
 * carries that worker's id.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The service's main-thread handler: a new request gets a new worker when the group has room for
 * one; an idle worker is handed back to the service.
 */
class HttpServiceHandler extends Handler {
    private final HttpService service;

    HttpServiceHandler(HttpService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Read before the branch because both kinds of message are handled per group.
        String group = msg.getData().getString(HttpConnectionHelper.EXTRA_GROUP);
        if (msg.arg1 == HttpService.CONNECTION_REQUEST) {
            // With every worker busy the request stays queued; the next idle worker takes it.
            HttpConnectionHandler worker = service.getHttpConnectionHandler(group);
            if (worker != null)
                service.assignConnectionToWorker(worker, group);
        } else if (msg.arg1 == HttpService.THREAD_IDLE) {
            // Any arg1 other than the two known values is ignored.
            service.threadIdle(group, msg.arg2);
        }
    }
}
