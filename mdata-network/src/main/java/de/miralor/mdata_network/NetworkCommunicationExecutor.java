/*
 * Runs one HTTP request through HttpURLConnection and reports the outcome to an
 * HttpResponseHandler. networkRequest fills a NetworkCommunicationDataHolder, the only state the
 * steps share, and then runs doRequest either in an AsyncTask or on the calling thread. doRequest
 * hands doRequestFuture to a worker thread and waits on it through the RequestHandle, so the
 * request can be cancelled. doRequestFuture retries, follows redirects and stores the status,
 * headers, body or throwable in the holder. onPostHandleResult then reads those fields to choose
 * the cancel, failure or success callbacks, parsing the body as JSON or text first.
 */
package de.miralor.mdata_network;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

abstract class NetworkCommunicationExecutor {

    /**
     * Byte order mark character, dropped from the decoded body before it is parsed.
     */
    private static final String UTF8_BOM              = "\uFEFF";
    /**
     * Number of attempts in total, not of extra retries: retry runs from 0 to 3, so a request is
     * tried at most four times.
     */
    private static final int    MAX_RETRIES           = 4;
    /**
     * Connections allowed per attempt; with four attempts a request can open up to 4 × 5 = 20
     * connections.
     */
    private static final int    MAX_REDIRECTS         = 5;
    private static final String LOCATION_HEADER       = "Location";
    /**
     * When a response carries this header, the body is treated as a file and passed on as raw
     * bytes without JSON parsing.
     */
    private static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition";

    /**
     * Called on each new connection, for every attempt and every redirect hop, before the method
     * and request headers are set, so settings made here apply to all hops and retries alike.
     */
    abstract void setConnectionConfig(final HttpURLConnection connection);

    RequestHandle networkRequest(final String url,
                                 final String requestType,
                                 final byte[] data,
                                 final Headers headers,
                                 boolean async,
                                 final HttpResponseHandler responseHandler) {

        final NetworkCommunicationDataHolder dataHolder = new NetworkCommunicationDataHolder();
        // url stays fixed for messages, while locationUrl is moved along each redirect and is the
        // address actually opened.
        dataHolder.url = url;
        dataHolder.locationUrl = url;
        dataHolder.data = data;
        dataHolder.httpResponseHandler = responseHandler;
        dataHolder.requestType = requestType;

        // A null headers argument leaves whatever the holder was created with.
        if (headers != null) {
            dataHolder.headers = headers;
        }
        // Called on the caller's thread before any network work starts, in both modes.
        responseHandler.sendStartMessage();

        if (async) {
            final AsyncTask<NetworkCommunicationDataHolder, Integer, NetworkCommunicationDataHolder> loader = new
                    AsyncTask<NetworkCommunicationDataHolder, Integer, NetworkCommunicationDataHolder>() {
                        @Override
                        protected NetworkCommunicationDataHolder doInBackground(final NetworkCommunicationDataHolder... params) {
                            // doRequest blocks this background thread until the worker finishes,
                            // and the filled holder is then handed to onPostExecute.
                            doRequest(params[0]);
                            return params[0];
                        }

                        @Override
                        protected void onPostExecute(final NetworkCommunicationDataHolder result) {
                            // AsyncTask runs onPostExecute on the main thread, so every result
                            // callback in async mode arrives there.
                            onPostHandleResult(result);
                        }
                    };
            // From Honeycomb on, plain execute runs tasks one after another, so the thread pool
            // executor is used to let several requests run at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataHolder);
            } else {
                loader.execute(dataHolder);
            }
        } else {
            // Synchronous mode runs the same two steps on the calling thread, which blocks until
            // the body has been read and every callback has returned.
            doRequest(dataHolder);
            onPostHandleResult(dataHolder);
        }
        // In async mode this returns at once, possibly before the background thread has set the
        // handle's future, and RequestHandle.cancel does nothing while that future is null.
        return dataHolder.requestHandle;
    }

    /**
     * Runs doRequestFuture on a new cached thread pool and blocks on the future, so
     * RequestHandle.cancel can interrupt or cancel the work. If the wait ends by interruption,
     * cancellation or an exception in the worker, the response and headers are set to null and the
     * exception is stored. onPostHandleResult later reports InterruptedException and
     * CancellationException as cancellations and an ExecutionException as a failure.
     */
    private void doRequest(final NetworkCommunicationDataHolder params) {
        ExecutorService executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
        // The future is stored on the handle before the wait, so a cancel from another thread can
        // reach it while get blocks.
        params.requestHandle.setFuture(executor.submit(
                new Callable<NetworkCommunicationDataHolder>() {
                    @Override
                    public NetworkCommunicationDataHolder call() {
                        doRequestFuture(params);
                        return params;
                    }
                }
        ));
        try {
            params.requestHandle.get();
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            params.response = null;
            params.responseThrowable = e;
            params.responseHeaders = null;
        }
    }

    /**
     * The outer loop counts attempts and the inner loop counts redirect hops within an attempt. A
     * non-redirect status reads the body, sets cancelRetry and leaves both loops. A redirect moves
     * locationUrl and continues the inner loop. An IOException leaves the inner loop for the next
     * attempt, which starts from the last redirect target rather than from url. If all hops of
     * every attempt are redirects, nothing is stored as body or throwable, and onPostHandleResult
     * reports the last redirect status through its default failure branch.
     */
    private void doRequestFuture(final NetworkCommunicationDataHolder params) {

        HttpURLConnection con = null;
        try {
            boolean cancelRetry = false;
            for (int retry = 0; retry < MAX_RETRIES; retry++) {
                for (int redirectCount = 0; redirectCount < MAX_REDIRECTS; redirectCount++) {
                    // Each hop opens a fresh connection to locationUrl, so the config, method and
                    // headers are applied again on every hop and attempt.
                    URL url = new URL(params.locationUrl);
                    con = (HttpURLConnection) url.openConnection();
                    setConnectionConfig(con);
                    con.setRequestMethod(params.requestType);
                    // Enable output for POST requests
                    if (params.requestType.equals(NetworkCommunication.METHOD_POST)) {
                        con.setDoOutput(true);
                        con.setDoInput(true);
                    }

                    // Set headers
                    for (Map.Entry<String, String> entry : params.headers.getList().entrySet()) {
                        con.setRequestProperty(entry.getKey(), entry.getValue());
                    }

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    BufferedInputStream inputStream = null;
                    try {
                        // Only POST writes data, as one whole array; other methods send no body,
                        // whatever data holds.
                        if (params.requestType.equals(NetworkCommunication.METHOD_POST)) {
                            OutputStream outputStream = con.getOutputStream();
                            outputStream.write(params.data);
                            outputStream.flush();
                            outputStream.close();
                        }

                        try {
                            params.responseStatusCode = con.getResponseCode();
                        } catch (IOException e) {
                            // An IOException whose message mentions an authentication challenge is
                            // taken as a 401, so it reaches the HTTP_UNAUTHORIZED failure branch
                            // and is not retried; any other IOException is rethrown to the retry
                            // handling below.
                            if (e.getMessage() != null && e.getMessage().contains("authentication challenge")) {
                                params.responseStatusCode = HttpURLConnection.HTTP_UNAUTHORIZED;
                            } else {
                                throw e;
                            }
                        }

                        // Runs on every hop, so values from redirect responses are passed to
                        // responseHeaders.add as well. The null key, which HttpURLConnection uses
                        // for the status line, and empty keys are skipped, and repeated values are
                        // joined by headerListToString.
                        if (con.getHeaderFields() != null) {
                            for (Map.Entry<String, List<String>> entry : con.getHeaderFields().entrySet()) {
                                if (entry.getKey() != null && !entry.getKey().isEmpty()) {
                                    params.responseHeaders.add(entry.getKey(), headerListToString(entry.getValue()));
                                }
                            }
                        }

                        // Every status from 300 to 308 is followed as a redirect with the same
                        // method and body and needs a Location header. Without one, the plain
                        // Exception skips the retry path and ends in the Throwable catch with an
                        // empty body.
                        if (params.responseStatusCode >= 300 && params.responseStatusCode <= 308) {
                            if (params.responseHeaders.get(LOCATION_HEADER) == null) {
                                throw new Exception("Request response code was " + params.responseStatusCode + ", but no Location was set.");
                            } else {
                                params.locationUrl = params.responseHeaders.get(LOCATION_HEADER);
                                // A relative Location is resolved against the URL that answered.
                                params.locationUrl = new URL(url, params.locationUrl).toString();
                                // The old connection is closed before the next hop opens a new
                                // one.
                                con.disconnect();
                            }
                        } else {

                            // Statuses outside 2xx, such as 404 or 500, are not retried; their
                            // body is read and stored like a success body, and onPostHandleResult
                            // sorts them out later.
                            if (params.responseStatusCode >= 200 && params.responseStatusCode < 300) {
                                inputStream = new BufferedInputStream(con.getInputStream());
                            } else {
                                // An error status without a body has no error stream.
                                inputStream = new BufferedInputStream(con.getErrorStream() != null ? con.getErrorStream()
                                                                              : new ByteArrayInputStream(new byte[0]));
                            }

                            // contentLength is -1 when the server sends no length, and the
                            // progress total then becomes 1. Example: a 2500 byte body with that
                            // length, where each read fills the buffer, reports 1024, 2048 and
                            // 2500 of 2500.
                            int contentLength = con.getContentLength();
                            int nRead;
                            int count = 0;
                            byte[] data = new byte[1024];

                            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                                count += nRead;
                                buffer.write(data, 0, nRead);
                                params.httpResponseHandler.onProgress(count, contentLength <= 0 ? 1 : contentLength);
                            }

                            buffer.flush();
                            params.response = buffer.toByteArray();

                            // Marks the request as answered, so after this break the outer attempt
                            // loop stops as well.
                            cancelRetry = true;

                            break;
                        }
                    } catch (final MalformedURLException e) {
                        // Raised here by resolving a Location value, since the URL at the top of
                        // the loop is built outside this try. It is rethrown without retry and
                        // lands in the outer catch, which stores it for onMalformedURLFailure.
                        if (con != null) {
                            con.disconnect();
                        }
                        if (params.responseHeaders.get(LOCATION_HEADER) != null) {
                            throw new MalformedURLException("Request for: " + params.url + " was cancelled because of malformed URL: " + params.locationUrl);
                        } else {
                            throw new MalformedURLException("Request for: " + params.url + " was cancelled because of malformed URL");
                        }
                    } catch (IOException e) {
                        // Retry delegate
                        params.httpResponseHandler.sendRetryMessage(retry);
                        params.httpResponseHandler.onRetry(retry);
                        if (con != null) {
                            con.disconnect();
                        }

                        // The IOException is thrown on the last attempt only. Earlier failures
                        // notify onRetry and leave the redirect loop for the next attempt.
                        if (retry == MAX_RETRIES - 1) {
                            throw e;
                        }
                        break;
                    } finally {
                        // Runs after each hop, redirects included, so each hop's streams are
                        // closed before the next connection opens.
                        if (buffer != null) {
                            buffer.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
                if (cancelRetry) {
                    break;
                }
            }
        } catch (final UnknownHostException | FileNotFoundException | MalformedURLException e) {
            // These three only record the throwable and leave the response field as it was, so a
            // failure before any body was read keeps its initial value.
            params.responseThrowable = e;
        } catch (InterruptedIOException e) {
            // Cancellation and timeouts (SocketTimeoutException, a failure in onPostHandleResult)
            // give an empty body and empty headers, so later reads of these fields find objects
            // rather than null.
            params.response = new byte[0];
            params.responseHeaders = new Headers();
            params.responseThrowable = e;
        } catch (final IOException e) {
            // Other IOExceptions reach here after the fourth attempt fails; they keep the
            // collected headers but get an empty body.
            params.responseThrowable = e;
            params.response = new byte[0];
        } catch (Throwable e) {
            // Also catches the missing-Location Exception and runtime errors, including any thrown
            // from a handler's progress or retry callback on the worker thread.
            params.response = new byte[0];
            params.responseHeaders = new Headers();
            params.responseThrowable = e;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Runs on the main thread in async mode and on the caller's thread otherwise.
     * sendFinishMessage follows the failure and success callbacks but is not sent after the cancel
     * callbacks.
     */
    private void onPostHandleResult(final NetworkCommunicationDataHolder result) {
        // Interrupted and cancelled requests count as cancellations, not failures. The failure
        // callbacks are not called for them. A timeout is a failure.
        if ((result.responseThrowable instanceof InterruptedIOException && !(result.responseThrowable instanceof SocketTimeoutException))
                || result.responseThrowable instanceof InterruptedException || result.responseThrowable instanceof CancellationException) {
            result.httpResponseHandler.onCancelMessage();
            result.httpResponseHandler.sendCancelMessage(result.responseThrowable);
        } else {
            if (result.responseThrowable != null) {
                // A malformed URL gets its own callback with locationUrl, followed by the same
                // generic failure calls as any other throwable; those pass new empty headers and
                // an empty string, not the stored ones.
                if (result.responseThrowable instanceof MalformedURLException) {
                    result.httpResponseHandler.onMalformedURLFailure(result.responseStatusCode, result.responseHeaders, result.locationUrl,
                                                                     result.responseThrowable);
                }
                result.httpResponseHandler.sendFailureMessage(result.responseStatusCode, result.response, result.responseThrowable);
                result.httpResponseHandler.onFailure(result.responseStatusCode, new Headers(), "", result.responseThrowable);
                result.httpResponseHandler.onFailure(result.responseStatusCode, new Headers(), "");
            } else {
                try {
                    Object dataObject = null;
                    // A Content-Disposition response is not parsed, so dataObject stays null for
                    // it; a JSONException from parsing jumps to the catch below.
                    if (result.responseHeaders.get(CONTENT_DISPOSITION_HEADER) == null) {
                        dataObject = parseResponse(result.response);
                    }
                    // Only 200 and 204 count as success; any other status, for example 201 or a
                    // redirect left over after every hop, fails with a message naming the category
                    // and url.
                    switch (result.responseStatusCode) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_NO_CONTENT:
                            result.httpResponseHandler.sendSuccessMessage(result.responseStatusCode, result.response);
                            //Received a File
                            if (result.responseHeaders.get(CONTENT_DISPOSITION_HEADER) != null) {
                                result.httpResponseHandler.onSuccess(result.responseStatusCode, result.response);
                                result.httpResponseHandler.onSuccess(result.responseStatusCode, result.responseHeaders, result.response);
                            } else {
                                executeOnSuccessDependOnInstanceType(result, dataObject);
                            }
                            break;
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                            executeOnFailureDependOnInstanceType(result, dataObject,
                                                                 new Throwable("HTTP_BAD_REQUEST on " + result.url));
                            break;

                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            executeOnFailureDependOnInstanceType(result, dataObject,
                                                                 new Throwable("HTTP_UNAUTHORIZED on " + result.url));
                            break;

                        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                            executeOnFailureDependOnInstanceType(result, dataObject,
                                                                 new Throwable("HTTP_GATEWAY_TIMEOUT on " + result.url));
                            break;

                        case HttpURLConnection.HTTP_NOT_FOUND:
                            executeOnFailureDependOnInstanceType(result, dataObject,
                                                                 new Throwable("HTTP_NOT_FOUND on " + result.url));
                            break;

                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            executeOnFailureDependOnInstanceType(result, dataObject,
                                                                 new Throwable("HTTP_INTERNAL_ERROR on " + result.url));
                            break;

                        default:
                            executeOnFailureDependOnInstanceType(result, dataObject, new Throwable("DEFAULT_ERROR on " + result.url));

                    }
                } catch (final JSONException e) {
                    // Reached when the body began with { or [ but was not valid JSON; it is
                    // reported as a failure with no parsed data, so handlers get an empty string.
                    executeOnFailureDependOnInstanceType(result, null, e);
                }
            }
            result.httpResponseHandler.sendFinishMessage();
        }
    }

    /**
     * onSuccess with the status alone is called first, then the two overloads matching the parsed
     * type. An empty body parses to the empty String, so the last branch runs only when the body
     * or its decoding is missing.
     */
    private void executeOnSuccessDependOnInstanceType(final NetworkCommunicationDataHolder result, final Object dataObject) {

        result.httpResponseHandler.onSuccess(result.responseStatusCode);
        if (dataObject instanceof JSONObject) {
            result.httpResponseHandler.onSuccess(result.responseStatusCode, (JSONObject) dataObject);
            result.httpResponseHandler.onSuccess(result.responseStatusCode, result.responseHeaders, (JSONObject) dataObject);
        } else if (dataObject instanceof JSONArray) {
            result.httpResponseHandler.onSuccess(result.responseStatusCode, (JSONArray) dataObject);
            result.httpResponseHandler.onSuccess(result.responseStatusCode, result.responseHeaders, (JSONArray) dataObject);
        } else if (dataObject instanceof String) {
            result.httpResponseHandler.onSuccess(result.responseStatusCode, (String) dataObject);
            result.httpResponseHandler.onSuccess(result.responseStatusCode, result.responseHeaders, (String) dataObject);
        } else {
            result.httpResponseHandler.onSuccess(result.responseStatusCode, "");
            result.httpResponseHandler.onSuccess(result.responseStatusCode, result.responseHeaders, "");
        }
    }

    /**
     * sendFailureMessage always gets the raw body. JSON data is passed both as the parsed object
     * and as its toString text, four calls in all, while plain text and missing data get two.
     */
    private void executeOnFailureDependOnInstanceType(final NetworkCommunicationDataHolder result, final Object dataObject,
                                                      final Throwable thr) {

        result.httpResponseHandler.sendFailureMessage(result.responseStatusCode, result.response, thr);
        if (dataObject instanceof JSONObject) {
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, (JSONObject) dataObject,
                                                 thr);
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, (JSONObject) dataObject);
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, dataObject.toString());
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, dataObject.toString(),
                                                 thr);
        } else if (dataObject instanceof JSONArray) {
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, (JSONArray) dataObject, thr);
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, (JSONArray) dataObject);
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, dataObject.toString());
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, dataObject.toString(),
                                                 thr);
        } else if (dataObject instanceof String) {
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, (String) dataObject, thr);
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, (String) dataObject);
        } else {
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, "", thr);
            result.httpResponseHandler.onFailure(result.responseStatusCode, result.responseHeaders, "");
        }
    }

    /**
     * Returns a JSONObject or JSONArray when the trimmed text starts with { or [, and otherwise
     * the trimmed text itself; it returns null only for a null body or an unsupported charset.
     * Example: "OK" gives the String "OK", and an empty body gives the empty String.
     */
    private Object parseResponse(final byte[] responseBody) throws JSONException {
        if (null == responseBody) {
            return null;
        }

        Object result = null;
        // trim the string and only parse it as JSON if it starts like an object or array
        String jsonString = getResponseString(responseBody, NetworkCommunication.DEFAULT_CHARSET);
        if (jsonString != null) {
            jsonString = jsonString.trim();
            // Checked again after trim, because trim does not remove U+FEFF, so a mark that
            // followed leading whitespace is dropped here.
            if (jsonString.startsWith(UTF8_BOM)) {
                jsonString = jsonString.substring(1);
            }
            if (jsonString.startsWith("{") || jsonString.startsWith("[")) {
                result = new JSONTokener(jsonString).nextValue();
            }
        }
        if (result == null) {
            result = jsonString;
        }
        return result;
    }

    /**
     * Decodes with the named charset and drops one leading byte order mark; an unknown charset
     * name gives null instead of an exception.
     */
    private String getResponseString(final byte[] stringBytes, final String charset) {
        try {
            String toReturn = stringBytes == null ? null : new String(stringBytes, charset);
            if (toReturn != null && toReturn.startsWith(UTF8_BOM)) {
                return toReturn.substring(1);
            }
            return toReturn;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Joins the values of a repeated header with commas and no spaces, for example ["a", "b"] to
     * "a,b"; an empty list gives the empty string.
     */
    private String headerListToString(final List<String> headerValues) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < headerValues.size(); i++) {
            sb.append(headerValues.get(i));
            if (i < headerValues.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
