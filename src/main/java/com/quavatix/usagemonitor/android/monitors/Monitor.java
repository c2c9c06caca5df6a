package com.quavatix.usagemonitor.android.monitors;

import com.quavatix.usagemonitor.android.utils.VirtualDate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface that can be used to group together classes that monitor different forms of activity,
 * and therefore be able to loop through a monitor collection and perform similar operations.
 */
public interface Monitor {

    /***
     * Start the monitor.
     * @param virtualTime The time at which the monitor was started in virtual time.
     */
    void start(VirtualDate virtualTime);

    /***
     * Stops the monitor.
     * @param virtualTime The time at which the monitor was stopped in virtual time.
     */
    void stop(VirtualDate virtualTime);

    /***
     * Clears stored data.
     */
    void clear();

    /***
     * Append data to JSON object.
     * @param jsonObj JSON object that this monitor should add its entries to
     * @param startTime The start time
     * @param stopTime The stop time
     * @param dataFileBytes The data file bytes
     */
    void appendToJson(JSONObject jsonObj, VirtualDate startTime, VirtualDate stopTime,
                      byte[] dataFileBytes) throws JSONException;
}
