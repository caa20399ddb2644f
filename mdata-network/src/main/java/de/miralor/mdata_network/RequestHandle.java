/*
 * Wraps the Future of one request so callers can block on it or cancel it; get throws a
 * NullPointerException while no future is set, and cancel then does nothing.
 */
package de.miralor.mdata_network;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class RequestHandle {

    private Future<NetworkCommunicationDataHolder> future;

    public Future<NetworkCommunicationDataHolder> getFuture() {
        return future;
    }

    public void setFuture(Future<NetworkCommunicationDataHolder> f) {
        this.future = f;
    }

    public void get() throws ExecutionException, InterruptedException {
        future.get();
    }

    public void cancel(boolean mayInterruptIfRunning) {
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }
}
