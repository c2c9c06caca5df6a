/*
 * Sends a registration POST and returns its status and body as an HttpResponse. The JSON body is
 * built from device details and the identifiers given to the constructor. post opens the
 * connection, applies the HttpUtils timeouts and writes the body through writeBody. It then reads
 * the reply like the GET path: the input stream for 200, the error stream for 4xx, and no body
 * otherwise. writeBody builds its map with buildRegistrationParams, leaving clientKey, password
 * and clientIdentifierValue null.
 */
package com.quavatix.accountmeter.sdk.internal.network

import android.util.Base64
import com.quavatix.accountmeter.sdk.internal.core.DeviceInfo
import com.quavatix.accountmeter.sdk.internal.dgp.TotpCodec
import com.quavatix.accountmeter.sdk.internal.utils.Logger
import com.quavatix.accountmeter.sdk.internal.utils.TimestampFormatter
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

class PostRequest(
    private val baseUrl: String,
    private val provId: String?,
    private val emailAddress: String?,
    private val totpSecret: ByteArray?
) : HttpUtils() {

    companion object {
        val CLIENT_ERROR_RANGE = 400..499

        /**
         * Only the device fields added first go through the blank filter. The caller-supplied
         * fields added afterwards are kept even when empty, so an emailAddress of "" is still
         * sent.
         */
        fun buildRegistrationParams(provId: String?, clientKey: String?, emailAddress: String?, password: String?, clientIdentifierValue: String?, totpSecret: ByteArray?) : HashMap<String, String> {

            val osVersion = DeviceInfo.getOsVersion()
            val deviceManufacturer = DeviceInfo.getManufacturer()
            val deviceModel = DeviceInfo.getModel()
            val params = hashMapOf(
                "osName" to "Android",
                "osVersion" to osVersion,
            )

            if (deviceManufacturer != null) {
                params["deviceManufacturer"] = deviceManufacturer
            }
            if (deviceModel != null) {
                params["deviceModel"] = deviceModel
            }
            params["roaming"] = DeviceInfo.isRoaming().toString()
            params["appVersion"] = DeviceInfo.getAppVersion()
            if (clientIdentifierValue != null) {
                params["clientIdentifierValue"] = clientIdentifierValue
            }

            // Filtering works on a copy, so entries can be removed while iterating over the
            // original's keys.
            val result = HashMap(params)

            for (key in params.keys) {
                val value = params[key]
                // The trim removes every character at or below a space, so a value made only of
                // spaces or control characters counts as empty.
                if (value == null || value.trim { it <= ' ' } == "") {
                    result.remove(key)
                }
            }

            if (provId != null) {
                result["provId"] = provId
            }
            if (clientKey != null) {
                result["clientKey"] = clientKey
            }
            if (emailAddress != null) {
                result["emailAddress"] = emailAddress
            }
            if (password != null) {
                result["password"] = password
            }
            result["deviceId"] = DeviceInfo.getDeviceId()
            // deviceIdVersion is the text "2", and clientTime is the moment the map is built, as
            // formatted by TimestampFormatter.
            result["deviceIdVersion"] = 2.toString()
            result["clientType"] = "accountmeter"
            result["clientTime"] = TimestampFormatter.format(Date())
            result["brandId"] = DeviceInfo.getPackageName()
            if (totpSecret != null) {
                // The secret bytes pass through TotpCodec.encode, then Base64 without line breaks,
                // so the value fits in a single JSON string.
                val obfuscatedData = TotpCodec.encode(totpSecret)
                result["totpSecret"] = Base64.encodeToString(obfuscatedData, Base64.NO_WRAP)
            }
            return result
        }
    }

    /**
     * Posts to the url argument. An IOException from connecting, writing or reading becomes status
     * 500 with a null body instead of being thrown.
     */
    fun post(url: String): HttpResponse {

        var responseData: ByteArray? = null

        try {

            Logger.logInfo("AbstractPostRequest Opening connection to $url")
            val conn = URL(url).openConnection() as HttpURLConnection
            configureTimeouts(conn)
            conn.requestMethod = "POST"
            // doOutput must be set before writeBody asks for outputStream. The body must be
            // written before responseCode, which completes the request.
            conn.doInput = true
            conn.doOutput = true
            writeBody(conn)

            val status = conn.responseCode
            Logger.logInfo("POST Request returned status code: $status")
            if (status == HttpURLConnection.HTTP_OK) {
                responseData = readResponseBody(conn)
            } else if (status in CLIENT_ERROR_RANGE) {
                responseData = readErrorStream(conn)
            }
            return HttpResponse(responseData, status)
        } catch (ioe: IOException) {
            Logger.logDebug("POST Request exception: " + ioe.message)
            return HttpResponse(responseData, HttpURLConnection.HTTP_INTERNAL_ERROR)
        }
    }

    /**
     * Every map value is a string, so the JSON has only string members; for example, roaming is
     * sent as "true" or "false", not as a boolean.
     */
    private fun writeBody(conn: HttpURLConnection) {
        val params = buildRegistrationParams(provId, null, emailAddress, null, null, totpSecret)
        val json = JSONObject()
        for (tuple in params.entries) {
            json.put(tuple.key, tuple.value)
        }

        conn.setRequestProperty("Content-Type", "application/json; utf-8");
        val jsonInputString = json.toString()
        // use closes the stream after writing, which ends the request body.
        conn.outputStream.use { os ->
            val input = jsonInputString.toByteArray(Charsets.UTF_8)
            os.write(input, 0, input.size)
        }
    }
}
