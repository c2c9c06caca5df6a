/*
 * Builds and sends the registration POST as a JSON object of device facts and credentials, then
 * wraps the reply in a RegistrationResponse. One public constructor takes email and password and
 * the other a provisioning id; both leave clientKey null. When send runs the request,
 * configureConnection gathers the fields through buildParams, serialises them and writes the body.
 * parseResponse then turns the status and bytes into a RegistrationResult.
 */
package com.quavatix.usagemonitor.android.network

import android.util.Base64
import com.quavatix.usagemonitor.android.core.DeviceEnvironment
import com.quavatix.usagemonitor.android.dgp.DgpPayloadEncoder
import com.quavatix.usagemonitor.android.utils.DateFormatter
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date

class RegistrationRequest private constructor(baseUrl: String, private val provId: String?, private val clientKey: String?,
                      private val email: String?, private val password: String?,
                      private val clientIdentifierValue: String?, private val totpSecret: ByteArray?,
                      private val clientType: ClientType) : AbstractPostRequest(baseUrl, null) {
    /**
     * Selects the client-specific fields added at the end of buildParams. Each new value needs its
     * own branch there, because that when has no else.
     */
    enum class ClientType {
        PASSIVEMETER
    }

    constructor(baseUrl: String, email: String?, password: String?, clientIdentifierValue: String?, totpSecret: ByteArray?, clientType: ClientType) : this(baseUrl, null, null, email, password, clientIdentifierValue, totpSecret, clientType)

    constructor(baseUrl: String, provId: String?, clientIdentifierValue: String?, totpSecret: ByteArray?, clientType: ClientType) : this(baseUrl, provId, null, null, null, clientIdentifierValue, totpSecret, clientType)

    /**
     * Device fields are collected first and dropped if null or blank. Credentials and ids added
     * afterwards pass only a null check, so an empty email is still sent. The resulting map
     * follows HashMap order, not insertion order.
     */
    private fun buildParams(provId: String?, clientKey: String?, email: String?, password: String?,
                            clientIdentifierValue: String?,
                            totpSecret: ByteArray?,
                            clientType: ClientType): MutableMap<String, String?> {
        val params: MutableMap<String, String?> = HashMap()
        val manufacturer = DeviceEnvironment.manufacturer
        val model = DeviceEnvironment.model

        params["osName"] = DeviceEnvironment.osName
        params["osVersion"] = DeviceEnvironment.osVersion
        if (manufacturer != null) {
            params["deviceManufacturer"] = manufacturer
        }
        if (model != null) {
            params["deviceModel"] = model
        }
        params["roaming"] = DeviceEnvironment.isRoaming.toString()
        params["appVersion"] = DeviceEnvironment.appVersionName



        if(clientIdentifierValue != null) {
            params["clientIdentifierValue"] = clientIdentifierValue
        }

        val cleanParams = HashMap(params)
        for (key in params.keys) {
            val value = params[key]
            // The trim with it <= ' ' strips spaces and control characters, so a model of "  "
            // counts as blank and is removed.
            if (value == null || value.trim { it <= ' ' } == "") {
                cleanParams.remove(key)
            }
        }

        if (provId != null) {
            cleanParams["provId"] = provId
        }
        if (clientKey != null) {
            cleanParams["clientKey"] = clientKey
        }
        if (email != null) {
            cleanParams["emailAddress"] = email
        }
        if (password != null) {
            cleanParams["password"] = password
        }

        // system identifiers
        cleanParams["deviceId"] = DeviceEnvironment.deviceId
        // deviceId goes in after the cleaning pass, so a blank id is kept. If it is null, it is
        // dropped later, because JSONObject.put with a null value removes the key.
        cleanParams["deviceIdVersion"] = DeviceEnvironment.platformCode.toString()

        when (clientType) {
            ClientType.PASSIVEMETER -> {
                // passiveMeter specific params
                cleanParams["clientType"] = "passivemeter"
                cleanParams["clientTime"] = DateFormatter.format(Date())

                cleanParams["brandId"] = DeviceEnvironment.packageName

                // totp secret
                if (totpSecret != null) {
                    // The secret passes through DgpPayloadEncoder and is then Base64 encoded with
                    // NO_WRAP, so the JSON string carries no line breaks.
                    cleanParams["totpSecret"] = Base64.encodeToString(
                        DgpPayloadEncoder.encode(totpSecret), Base64.NO_WRAP
                    )
                }
                return cleanParams
            }
        }
    }

    @Throws(IOException::class)
    override fun configureConnection(conn: HttpURLConnection) {
        val params = buildParams(provId, clientKey, email, password, clientIdentifierValue, totpSecret, clientType)
        val jsonObject = JSONObject()
        for ((key, value) in params) {
            jsonObject.put(key, value)
        }
        // The content type is set before writeBody, because headers cannot change once the output
        // stream is opened.
        setContentType(conn, "application/json; utf-8")
        val body = jsonObject.toString()
        writeBody(conn, body)
    }

    override fun parseResponse(genericResponse: HttpResponse): RegistrationResult {
        return RegistrationResponse(genericResponse)
    }


}
