/*
 * Records each callback an HttpResponseHandler receives as a short string, in arrival order, so
 * tests can compare whole call sequences. The send* overrides do not call the base class; they
 * only record. Final callbacks set done for await. Failures and cancels keep their Throwable in
 * error.
 */
package de.miralor.mdata_network;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Records the callbacks it gets, in order, as short strings. */
class RecordingHandler extends HttpResponseHandler {
    /**
     * Synchronized because async callbacks can be recorded off the test thread while the test
     * reads the list.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set only by onCancelMessage, onMissingConnection, onSuccess(int) and onFailure(int, Headers,
     * String).
     */
    volatile boolean done;
    /**
     * Holds the Throwable from sendCancelMessage or from the String onFailure; whichever runs
     * later wins.
     */
    volatile Throwable error;

    private void record(String call) {
        calls.add(call);
    }

    /** The on* callbacks alone, without start, finish and the send* messages. */
    List<String> on() {
        List<String> on = new ArrayList<>();
        for (String call : calls) {
            // Start and every send* record begin with "s" and no on* record does, so one prefix
            // test drops them; "finish" needs its own check.
            if (!call.startsWith("s") && !call.equals("finish")) {
                on.add(call);
            }
        }
        return on;
    }

    /** Runs the main looper until a final callback arrives. */
    void await() throws InterruptedException {
        // Runs up to 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper so
        // posted callbacks can run.
        for (int i = 0; i < 1000 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On timeout, the failure message lists the calls seen so far.
        assertTrue("no final callback: " + calls, done);
    }

    @Override public void sendStartMessage() { record("start"); }
    @Override public void sendFinishMessage() { record("finish"); }
    @Override public void sendSuccessMessage(int status, byte[] body) { record("sendSuccess " + status + " " + new String(body, StandardCharsets.UTF_8)); }
    @Override public void sendRetryMessage(int retryNo) { record("sendRetry " + retryNo); }
    /**
     * A null body prints as "null", while an empty one leaves two spaces between the status and
     * the class name.
     */
    @Override public void sendFailureMessage(int status, byte[] body, Throwable e) { record("sendFailure " + status + " " + (body == null ? null : new String(body, StandardCharsets.UTF_8)) + " " + e.getClass().getSimpleName()); }
    @Override public void sendCancelMessage(Throwable e) { error = e; record("sendCancel"); }
    @Override public void onCancelMessage() { record("cancel"); done = true; }
    @Override public void onRetry(int retryNo) { record("retry " + retryNo); }
    @Override public void onMissingConnection() { record("missingConnection"); done = true; }
    /**
     * This overload only marks completion; the typed overloads below do the recording.
     */
    @Override public void onSuccess(int status) { done = true; }
    @Override public void onSuccess(int status, JSONObject body) { record("object " + status + " " + body); }
    @Override public void onSuccess(int status, JSONArray body) { record("array " + status + " " + body); }
    @Override public void onSuccess(int status, String body) { record("text " + status + " " + body); }
    @Override public void onFailure(int status, Headers headers, JSONObject body, Throwable e) { record("failure object " + status + " " + body + " " + e.getMessage()); }
    @Override public void onFailure(int status, Headers headers, String body, Throwable e) {
        error = e;
        record("failure " + status + " " + body);
    }
    /**
     * Marks completion without recording; the Throwable overload above records the failure.
     */
    @Override public void onFailure(int status, Headers headers, String body) { done = true; }
    @Override public void onMalformedURLFailure(int status, Headers headers, String url, Throwable e) { record("malformed " + url); }
}
