/*
 * Holds a raw HTTP response body together with its status code and offers decoded views of it.
 * Success is fixed at construction as a status of exactly 200. getBodyString decodes the body as
 * UTF-8, and parseJson builds on it to return a top-level JSON object or null.
 */
package com.quavatix.usagemonitor.android.network;

import com.quavatix.usagemonitor.android.utils.RMLog;

import java.net.HttpURLConnection;

import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class HttpResponse {

    private final byte[] body;

    private final boolean successful;

    private final int statusCode;

    public HttpResponse(byte[] body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
        // Any other code counts as unsuccessful, including other 2xx codes such as 204.
        this.successful = statusCode == HttpURLConnection.HTTP_OK;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final byte[] getBody() {
        return this.body;
    }

    public final JSONObject parseJson() {
        try {
            // A null body gives null without logging. A body whose first value is an array or a
            // plain value is logged and also gives null.
            if (body != null) {
                JSONTokener jsonTokener = new JSONTokener(getBodyString());
                Object jsonRawObj = jsonTokener.nextValue();
                if (jsonRawObj != null && jsonRawObj instanceof JSONObject) {
                    return (JSONObject) jsonRawObj;
                }

                RMLog.logE("Invalid response received: " + jsonRawObj);
            }
            return null;
        } catch (JSONException e) {
            // Malformed JSON surfaces as the checked JSONException, even though parseJson declares
            // no throws clause.
            throw sneakyThrow(e);
        }
    }


    public final String getBodyString() {
        return this.body != null
                ? new String(this.body, Charsets.UTF_8)
                : null;
    }

    public final boolean isSuccessful() {
        return this.successful;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged.
        // The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
