/*
 * Keeps pending and in-process requests in two SparseArrays keyed by an increasing id, along with
 * a thread limit and a delegate for readiness and completion callbacks. putRequest assigns ids 0,
 * 1, 2 and so on. getFirstRequestIndexAndMarkItAsOnProcess takes the lowest pending id and moves
 * its request to the in-process array, and popProcessItem removes it from there.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import android.util.SparseArray;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class RunnableQueue implements NoProguard {
    private HttpQueueDelegate delegate;
    // temp request list
    private SparseArray<Runnable> requests;
    private SparseArray<Runnable> onProcess;

    public static final int EMPTY_QUEUE = -1;
    /**
     * Starts at EMPTY_QUEUE (-1), so the first putRequest returns id 0.
     */
    private int id = EMPTY_QUEUE;
    private int threadSize;

    public RunnableQueue(int threadSize) {
        delegate = new HttpQueueDelegate();
        requests = new SparseArray<Runnable>();
        onProcess = new SparseArray<Runnable>();
        setThreadCount(threadSize);
    }


    public void setDelegate(HttpQueueDelegate delegate) {
        // A null delegate is ignored, so the default one stays in place.
        if (delegate != null)
            this.delegate = delegate;
    }

    public boolean requestIsReadyToRun(int index, Runnable request) {
        return delegate.requestIsReadyToRun(index, request);
    }

    public void requestFinished(int index, Runnable request) {
        delegate.requestFinished(index, request);
    }

    public Runnable popRequest(int index) {
        Runnable hr;
        // Locks the same array that putRequest locks, so a read and removal cannot interleave with
        // an insert.
        synchronized (requests) {
            hr = requests.get(index);
            requests.remove(index);
        }
        return hr;
    }

    public int getMaxThreadCount() {
        return threadSize;
    }

    public void setThreadCount(int threadSize) {
        this.threadSize = threadSize;
    }

    public Runnable peekRequest(int index) {
        return requests.get(index);
    }

    public Runnable popProcessItem(int index) {
        Runnable hr;
        synchronized (onProcess) {
            hr = onProcess.get(index);
            onProcess.remove(index);
        }
        return hr;
    }

    public Runnable peekProcessItem(int index) {
        return onProcess.get(index);
    }

    protected void putProcessItem(int index, Runnable request) {
        synchronized (onProcess) {
            onProcess.put(index, request);
        }
    }

    public int getFirstRequestIndex() {
        // SparseArray keeps keys sorted, so keyAt(0) is the smallest and therefore the oldest id.
        return listIsEmpty() ? EMPTY_QUEUE : requests.keyAt(0);
    }

    public int getFirstRequestIndexAndMarkItAsOnProcess() {
        int index = getFirstRequestIndex();
        if (index != EMPTY_QUEUE)
            markItemAsOnProcess(index);
        return index;
    }

    public void cancelRequest(int index) {
        // Removes only a pending request; an entry already in process stays where it is.
        popRequest(index);
    }

    private int increaseId() {
        id++;
        return id;
    }

    private int getId() {
        return id;
    }

    public int putRequest(Runnable request) {
        synchronized (requests) {
            // The increment and the read happen under one lock, so each request gets a distinct
            // id.
            requests.put(increaseId(), request);
            return getId();
        }
    }


    public void markItemAsOnProcess(int id) {
        // If the id is not pending, popRequest returns null, and null is stored under that id in
        // the in-process array.
        putProcessItem(id, popRequest(id));
    }

    public boolean listIsEmpty() {
        return requests.size() == 0;
    }

    public boolean processListIsEmpty() {
        return onProcess.size() == 0;
    }
}
