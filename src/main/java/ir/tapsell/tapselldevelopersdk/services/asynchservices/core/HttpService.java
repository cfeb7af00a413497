/*
 * Android service that runs HTTP requests on background worker threads grouped by name.
 * onStartCommand accepts intents marked as new requests, makes sure the group has a worker map and
 * posts a CONNECTION_REQUEST message to a handler on its own HandlerThread. Workers are
 * HttpConnectionHandler instances, each on its own HandlerThread, stored by group and numeric id.
 * notifyWorkerIdle posts THREAD_IDLE back. threadIdle then either gives that worker the group's
 * next pending request from HttpConnectionHelper or retires it, stopping the service once nothing
 * is pending anywhere. The worker map is guarded by locking the map itself, together with
 * synchronized service methods.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.HashMap;

public class HttpService extends Service implements NoProguard {
    private HttpServiceHandler serviceHandle;
    private HandlerThread mainThread;
    /**
     * Group name mapped to worker id mapped to worker; ids within a group rise from the current
     * highest key.
     */
    private HashMap<String, SparseArray<HttpConnectionHandler>> connectionHandlers;
    /**
     * Values carried in Message.arg1.
     */
    static final int CONNECTION_REQUEST = 0;
    static final int THREAD_IDLE = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        connectionHandlers = new HashMap<String, SparseArray<HttpConnectionHandler>>();
        mainThread = new HandlerThread("HttpConnectionMainThread", Process.THREAD_PRIORITY_BACKGROUND);
        mainThread.start();
        // The service handler runs on mainThread's looper, so CONNECTION_REQUEST and THREAD_IDLE
        // messages are handled one at a time, off the UI thread.
        serviceHandle = new HttpServiceHandler(this, mainThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle datas = intent.getExtras();
            // Only intents whose "type" extra is a new request are handled. The extra must be
            // present, since a null would fail on unboxing.
            if ((Integer) datas.get(HttpConnectionHelper.TYPE) == HttpConnectionHelper.TYPE_NEW_REQUEST) {
                // The group map must exist before the message is posted, because
                // createNewHttpConnectionHandler returns null for an unknown group.
                makeSureQueueExists(datas, startId);
                connectionRequestReceived(datas, startId);
            }
        }
        // A sticky restart delivers a null intent, which the check above ignores.
        return START_STICKY;
    }


    private void connectionRequestReceived(Bundle datas, int startId) {
        Message msg = serviceHandle.obtainMessage();
        msg.setData(datas);
        msg.arg1 = CONNECTION_REQUEST;
        // arg2 carries the start id, and the request data travels in the bundle.
        msg.arg2 = startId;
        serviceHandle.sendMessage(msg);
    }

    private void makeSureQueueExists(Bundle datas, int startId) {
        String group = datas.getString(HttpConnectionHelper.EXTRA_GROUP);
        // An existing group's map is left as it is, so its running workers are kept.
        if (!queueExists(group))
            synchronized (connectionHandlers) {
                connectionHandlers.put(group, new SparseArray<HttpConnectionHandler>());
            }
    }

    /**
     * Runs when a worker is done. If the group has nothing pending, the worker is removed and its
     * looper quit, and the service stops once nothing is pending and no worker remains.
     * Otherwise the same worker gets the next request.
     */
    final synchronized void threadIdle(String group, int id) {
        synchronized (connectionHandlers) {
            if (HttpConnectionHelper.getInstance().isEmpty(group)) {
                HttpConnectionHandler h = connectionHandlers.get(group).get(id);
                connectionHandlers.get(group).remove(id);
                Looper looper = h.getLooper();
                // Quitting the looper ends the worker's HandlerThread once its current message
                // finishes.
                looper.quit();
                // The service stops only when no group has pending requests and no group holds a
                // worker.
                if (HttpConnectionHelper.getInstance().isEmpty() && isAllWorkersEmpty())
                    stopSelf();
            } else {
                // The same worker id is reused, so the thread count of the group does not change.
                HttpConnectionHandler handler = getHttpConnectionHandler(group, id);
                assignConnectionToWorker(handler, group);
            }

        }
    }

    /**
     * Returns false as soon as any group still has a worker.
     */
    private boolean isAllWorkersEmpty() {
        synchronized (connectionHandlers) {
            for (String key : connectionHandlers.keySet()) {
                SparseArray<HttpConnectionHandler> a = connectionHandlers.get(key);
                if (a != null && a.size() > 0)
                    return false;
            }
            return true;
        }
    }

    public boolean queueExists(String group) {
        return connectionHandlers.containsKey(group);
    }

    /**
     * A negative limit means no limit. Returns null for an unknown group or a full group.
     * SparseArray keys are sorted, so the new id is one past the largest: keys {0, 2} give 3, and
     * an empty group gives 0.
     */
    public synchronized HttpConnectionHandler createNewHttpConnectionHandler(String group) {
        synchronized (connectionHandlers) {
            if (queueExists(group)) {
                SparseArray<HttpConnectionHandler> a = connectionHandlers.get(group);
                if (HttpConnectionHelper.getInstance().getMaxThreadCount(group) < 0
                        || a.size() < HttpConnectionHelper.getInstance().getMaxThreadCount(group)) {
                    // The name uses the current size, so after removals two workers can share a
                    // name.
                    HandlerThread t = new HandlerThread("HttpConnectionWorker " + group + " " + a.size(), Process.THREAD_PRIORITY_BACKGROUND);
                    t.start();
                    int handlerId = 0;
                    if (a.size() > 0)
                        handlerId = a.keyAt(a.size() - 1) + 1;
                    HttpConnectionHandler handler = new HttpConnectionHandler(t.getLooper(), handlerId, group, this);
                    a.put(handlerId, handler);
                    return handler;
                }
            }
            return null;
        }
    }

    public synchronized HttpConnectionHandler getHttpConnectionHandler(String group, int id) {
        return queueExists(group) ? connectionHandlers.get(group).get(id) : null;
    }

    /**
     * Tries to create a new worker each time it is called and returns null when the group is at
     * its limit.
     */
    public synchronized HttpConnectionHandler getHttpConnectionHandler(String group) {
        return createNewHttpConnectionHandler(group);
    }

    /**
     * Posts to the service thread instead of calling threadIdle directly, so idle handling is
     * serialized with incoming requests.
     */
    public void notifyWorkerIdle(String group, int id) {
        Message m = serviceHandle.obtainMessage();
        m.arg1 = THREAD_IDLE;
        m.arg2 = id;
        Bundle args = new Bundle();
        args.putString(HttpConnectionHelper.EXTRA_GROUP, group);
        m.setData(args);
        serviceHandle.sendMessage(m);
    }

    final synchronized void assignConnectionToWorker(HttpConnectionHandler handler, String group) {
        Message m = handler.obtainMessage();
        Bundle args = new Bundle();
        args.putString(HttpConnectionHelper.EXTRA_GROUP, group);
        // The helper returns the first pending index of the group and marks it as in process
        // before the worker receives it.
        args.putInt(HttpConnectionHelper.EXTRA_ID, HttpConnectionHelper.getInstance().getFirstAndMarkAtProcess(group));
        m.setData(args);
        handler.sendMessage(m);
    }

    @Override
    public void onDestroy() {
        // Quits the service looper and every worker looper so that no HandlerThread outlives the
        // service.
        mainThread.getLooper().quit();
        for (String key : connectionHandlers.keySet()) {
            SparseArray<HttpConnectionHandler> a = connectionHandlers.get(key);
            if (a != null) {
                for (int i = 0; i < a.size(); i++) {
                    a.get(a.keyAt(i)).getLooper().quit();
                }
            }
        }
        super.onDestroy();
    }


}
