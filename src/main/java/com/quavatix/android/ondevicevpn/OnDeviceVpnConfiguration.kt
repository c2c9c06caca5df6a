package com.quavatix.android.ondevicevpn

import android.os.Parcel
import android.os.Parcelable

data class OnDeviceVpnConfiguration(
    val appName: String?,
    val disallowedApps: String?,
    val whitelistedApps: String?,
    val sslWhitelist: String?,
    val requestBodyWhitelist: String?,
    val responseBodyWhitelist: String?,
    val certInstalled: Boolean,
    val contentSearchEnabled: Boolean,
    val contentSearchUrlRegex: String?,
    val contentSearchMimeTypeRegex: String?,
    val captureExtraHeaders: String?,
    val tagMeasurementTargetHostRegex: String?,
    val tagMeasurementRedirectHost: String?,
    val tagMeasurementOptInDomainMap: String?,
    val tagMeasurementTrackerDomainMap: String?,
    val tagMeasurementSecureDnsEnabled: Boolean,
    val tagMeasurementMode: Int,
    val captureQuicSni: Boolean,
    val clientKey: String?,
    val panelistId: String?,
    val tlsModificationWhitelist: String?,
    val tlsModificationVersion: Int,
    var enabled: Boolean = false
) : Parcelable {
    /**
     * Reads must follow writeToParcel field for field; each boolean is one byte, and any nonzero
     * value is true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * A new field has to go into the same position here and in the Parcel constructor, or every
     * later field is read wrongly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appName)
        parcel.writeString(disallowedApps)
        parcel.writeString(whitelistedApps)
        parcel.writeString(sslWhitelist)
        parcel.writeString(requestBodyWhitelist)
        parcel.writeString(responseBodyWhitelist)
        parcel.writeByte(if (certInstalled) 1 else 0)
        parcel.writeByte(if (contentSearchEnabled) 1 else 0)
        parcel.writeString(contentSearchUrlRegex)
        parcel.writeString(contentSearchMimeTypeRegex)
        parcel.writeString(captureExtraHeaders)
        parcel.writeString(tagMeasurementTargetHostRegex)
        parcel.writeString(tagMeasurementRedirectHost)
        parcel.writeString(tagMeasurementOptInDomainMap)
        parcel.writeString(tagMeasurementTrackerDomainMap)
        parcel.writeByte(if (tagMeasurementSecureDnsEnabled) 1 else 0)
        parcel.writeInt(tagMeasurementMode)
        parcel.writeByte(if (captureQuicSni) 1 else 0)
        parcel.writeString(clientKey)
        parcel.writeString(panelistId)
        parcel.writeString(tlsModificationWhitelist)
        parcel.writeInt(tlsModificationVersion)
        parcel.writeByte(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are set.
        return 0
    }

    companion object {

        /**
         * Values for tagMeasurementMode.
         */
        const val TAG_MEASUREMENT_MODE_DNS = 1
        const val TAG_MEASUREMENT_MODE_SNI_V1 = 2
        const val TAG_MEASUREMENT_MODE_SNI_V2 = 3

        @JvmField
        val CREATOR = object : Parcelable.Creator<OnDeviceVpnConfiguration> {
            override fun createFromParcel(parcel: Parcel): OnDeviceVpnConfiguration {
                return OnDeviceVpnConfiguration(parcel)
            }

            override fun newArray(size: Int): Array<OnDeviceVpnConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * All strings are null, every flag is off, the mode is DNS and the TLS version is 0.
         */
        val DISABLED_CONFIGURATION = OnDeviceVpnConfiguration(
            null, null, null, null, null, null,
            false, false, null, null, null, null, null, null, null, false, TAG_MEASUREMENT_MODE_DNS, false,
            null, null, null, 0, false
        )
    }
}
