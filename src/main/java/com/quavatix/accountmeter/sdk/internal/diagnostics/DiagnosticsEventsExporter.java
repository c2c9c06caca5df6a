/*
 * Turns diagnostic log records into a JSON array for saving to DGP, with one object per record
 * holding its virtual time, component, level, message and four values. Each record is marked as
 * saved once its object has been added to the array.
 */
package com.quavatix.accountmeter.sdk.internal.diagnostics;

import com.quavatix.accountmeter.sdk.internal.data.DiagnosticLog;
import com.quavatix.accountmeter.sdk.internal.utils.ClockSync;
import com.quavatix.accountmeter.sdk.internal.utils.Logger;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DiagnosticsEventsExporter {
    /**
     * Starts as the shared empty list, which cannot be modified, so code must assign a new list
     * rather than add to it.
     */
    public static List<DiagnosticLog> events = Collections.emptyList();

    public static JSONArray toJson(List<DiagnosticLog> list) {
        try {
            Logger.INSTANCE.logInfo("EventsDiagnostics: Saving diagnostic activity to DGP: " + list.size() + " records");
            JSONArray array = new JSONArray();
            for (DiagnosticLog it : list) {
                JSONObject eventBase = new JSONObject();
                // The creation date is converted through ClockSync to virtual time and stored as
                // the number that getTime returns.
                eventBase.put("time", ClockSync.INSTANCE.toVirtualTime(it.getDateCreated()).getVirtualTime().getTime());
                eventBase.put("component", it.getComponent());
                eventBase.put("level", it.getLevel());
                eventBase.put("message", it.getMessage());
                eventBase.put("value1", it.getValue1());
                eventBase.put("value2", it.getValue2());
                eventBase.put("value3", it.getValue3());
                eventBase.put("value4", it.getValue4());
                array.put(eventBase);
                // Marking happens record by record after each put, so if a later record throws,
                // the earlier ones stay marked even though no array is returned.
                it.markSavedToDgp();
            }
            return array;
        } catch (Throwable thrown) {
            // Any failure, including a null list, reaches the caller as the original exception.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
