/*
 * Default queue callbacks: every request is reported ready to run, and finishing a request does
 * nothing.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class HttpQueueDelegate implements NoProguard {

    public boolean requestIsReadyToRun(int index, Runnable request) {
        return true;
    }
    public void requestFinished(int index, Runnable request){};
}
