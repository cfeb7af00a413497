/*
 * Runs one queued request per message on this worker's looper thread. The message carries only the
 * request id, and the runnable is peeked from HttpConnectionHelper's process list for this group.
 * Removal and the idle notice sit in finally, so the worker is freed even when the request throws.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A worker of the service: runs the request named by the message on its own thread, takes it off
 * the process list and tells the service it is idle.
 */
class HttpConnectionHandler extends Handler {
    /**
     * This worker's number within its group, passed back to the service when it goes idle.
     */
    private final int id;
    private final String group;
    private final HttpService service;

    HttpConnectionHandler(Looper looper, int id, String group, HttpService service) {
        super(looper);
        this.id = id;
        this.group = group;
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        int requestId = msg.getData().getInt(HttpConnectionHelper.EXTRA_ID);
        // Null when no item matches the id; finally still pops the id and reports the worker idle.
        Runnable request = HttpConnectionHelper.getInstance().peekProcessItem(group, requestId);
        try {
            if (request != null)
                request.run();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            HttpConnectionHelper.getInstance().popProcessItem(group, requestId);
            service.notifyWorkerIdle(group, id);
        }
    }
}
