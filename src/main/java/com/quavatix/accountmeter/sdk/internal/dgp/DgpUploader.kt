/*
 * Sends stored report files to the upload address from settings as multipart/form-data POST
 * requests, in batches limited by a size threshold from settings. uploadAll splits the store's
 * file list into batches, calls uploadBatch for each, and deletes a batch from the store only
 * after the server answers 200. The first failed batch stops the run and leaves that batch and
 * every later one on disk. uploadBatch writes one part per file through writeFilePart, then the
 * clientKey and clientTime parts and the closing boundary, and only then reads the response.
 */
package com.quavatix.accountmeter.sdk.internal.dgp

import com.quavatix.accountmeter.sdk.internal.settings.AccountMeterSettings
import com.quavatix.accountmeter.sdk.internal.utils.TimestampFormatter
import com.quavatix.accountmeter.sdk.internal.utils.Logger.logError
import com.quavatix.accountmeter.sdk.internal.utils.Logger.logInfo
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.Formatter

/**
 * This is responsible for uploading stored DGP files to the server.
 */
object DgpUploader {

    /**
     * Multipart boundary used in the Content-Type header, before every part and, with "--" on both
     * sides, as the final line, so all those places must share this one value.
     */
    private val divider = "--60A11D3B-151D-493f-9766-EB76731AFC4A"

    /**
     * Upload all stored DGP files
     */
    fun uploadAll(dgpFileStore: DgpFileStore, clientId: String): Boolean {
        // The loop below removes uploaded entries from this list and ends only when it is empty.
        val files = dgpFileStore.files

        val disableUpload = AccountMeterSettings.getBoolean("deactivateDevice")

        val uploadFileSizeThreshold = AccountMeterSettings.getLong("dgpUploadFileSizeThreshold")

        // When deactivateDevice is set, the run reports success without sending or deleting
        // anything.
        if (disableUpload) return true


        if (files.isEmpty()) {
            logInfo("No files to upload")
            return true
        }
        // Upload the files in batches limited by the size threshold setting
        while (files.isNotEmpty()) {
            val uploadList = ArrayList<DgpFile>()
            var size: Long = 0
            for (file in files) {
                // The size is checked before a file is added, so a batch can go past the
                // threshold: with a threshold of 100 and files of 60, 60 and 60 bytes, the first
                // batch takes two files (120 bytes) and the third goes in the next pass; with a
                // threshold of zero or more, the first file is always taken.
                if (size > uploadFileSizeThreshold) break
                uploadList.add(file)
                size += file.file.length()
            }

            logInfo("Uploading DGP files: " + uploadList.size)
            val uploaded = uploadBatch(uploadList, clientId)
            // Returning here keeps the failed batch and all remaining files in the store for a
            // later run.
            if (!uploaded) return false
            // Files are deleted from disk and dropped from the working list only after a confirmed
            // upload.
            dgpFileStore.delete(uploadList)
            files.removeAll(uploadList)
        }
        return true
    }

    /**
     * Upload a batch of DGP files to the DGP upload server address
     */
    fun uploadBatch(uploadList: ArrayList<DgpFile>, clientId: String): Boolean {

        // Post the DGP file to the servers dgp receiver
        var success = false

        try {
            val connection: HttpURLConnection
            var dataOutputStream: DataOutputStream? = null
            val lineEnd = "\r\n"
            val twoHyphens = "--"

            val urlString = AccountMeterSettings.getString("urlDgpUpload")
            val url = URL(urlString)

            logInfo("Opening $url")

            connection = url.openConnection() as HttpURLConnection
            // Times are in milliseconds: 15 s to wait for data and 10 s to connect.
            connection.readTimeout = 15000
            connection.connectTimeout = 10000
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
            connection.requestMethod = "POST"
            connection.setRequestProperty("User-Agent", "UsageMonitor")
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=$divider")
            connection.connect()


            try {
                dataOutputStream = DataOutputStream(connection.outputStream)
                // The loop index becomes the part number, so the files are sent as file0000,
                // file0001 and so on, in list order.
                for (i in uploadList.indices) {
                    writeFilePart(uploadList[i], dataOutputStream, i)
                }
                writeClientKey(clientId, dataOutputStream)

                // Record the time on the client
                val clientTime = TimestampFormatter.format(Date())
                writeClientTime(clientTime, dataOutputStream)


                // The closing boundary ends the body; without it the multipart request is
                // incomplete.
                dataOutputStream.writeBytes(twoHyphens + divider + twoHyphens + lineEnd)
                dataOutputStream.flush()
            } catch (ex: Exception) {
                logError("Uploading file failed: " + ex.message)
                return false
            } finally {
                try {
                    dataOutputStream?.close()
                } catch (ex: Exception) {
                    logError("Uploading file failed: " + ex.message)
                }
            }


            // read server response
            val response = StringBuilder()
            var dataInputStream: DataInputStream? = null
            try {
                // For an error status HttpURLConnection throws here instead of returning a stream,
                // so the response text stays empty and the code below still reads the status.
                dataInputStream = DataInputStream(connection.inputStream)
                var bufferSize: Int
                val buffer = ByteArray(1024)
                // Copies in 1 KB chunks until read returns -1 at end of stream; each chunk is
                // decoded separately with the default charset.
                while (dataInputStream.read(buffer, 0, buffer.size).also { bufferSize = it } > 0) {
                    response.append(String(buffer, 0, bufferSize))
                }
            } catch (ex: Exception) {
                logError("Uploading file failed: " + ex.message)
            } finally {
                try {
                    dataInputStream?.close()
                } catch (ex: Exception) {
                    logError("Uploading file failed: " + ex.message)
                }
            }
            logInfo("Read response: \"$response\"")
            val serverResponseCode = connection.responseCode
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {
                success = true
                logInfo("Upload completed successfully")
            } else {
                logError("Upload failed. Response code = $serverResponseCode, $response")
            }
        } catch (ex: Exception) {
            logError("Uploading file failed: $ex")
        }
        return success
    }

    /**
     * Upload file stream with multi-part form protocol
     * @param dgpFile  The file to upload
     * @param fos DataOutputStream to write the part to.
     * @param partCount Sequential number of which file part being sent.
     */
    fun writeFilePart(dgpFile: DgpFile, fos: DataOutputStream, partCount: Int) {
        val lineEnd = "\r\n"
        val twoHyphens = "--"

        val formatter = Formatter()
        formatter.format("%04d", partCount)
        val partString = formatter.toString()
        formatter.close()

        fos.writeBytes("$twoHyphens$divider$lineEnd")
        fos.writeBytes("Content-Disposition: form-data; name=\"file$partString\"; filename=\"" + dgpFile.filename() + "\"" + lineEnd)
        fos.writeBytes(lineEnd)
        var inputStream: InputStream? = null
        try {
            inputStream = dgpFile.openStream()
            // read fileInputStream and write to DataOutputStream

            val buffer = ByteArray(4096)
            var read: Int
            // Copies the file in 4 KB chunks until read returns -1.
            while (inputStream.read(buffer).also { read = it } > 0) {
                fos.write(buffer, 0, read)
            }
        } catch (ex: Exception) {
            logError("Uploading file failed: " + ex.message)
            // a part cut short must not count as uploaded
            throw ex
        } finally {
            try {
                inputStream?.close()
            } catch (ex: Exception) {
                logError("Uploading file failed: " + ex.message)
            }
        }
        fos.writeBytes(lineEnd)
    }


    /**
     * Upload clientKey with multi-part form protocol
     */
    fun writeClientKey(clientId: String?, fos: DataOutputStream) {
        val lineEnd = "\r\n"
        val twoHyphens = "--"

        fos.writeBytes("$twoHyphens$divider$lineEnd")
        fos.writeBytes("Content-Disposition: form-data; name=\"clientKey\"$lineEnd")
        fos.writeBytes(lineEnd)
        fos.writeBytes(clientId)
        fos.writeBytes(lineEnd)
    }


    /**
     * Upload clientTime with multi-part form protocol
     */
    fun writeClientTime(clientTime: String, fos: DataOutputStream) {
        val lineEnd = "\r\n"
        val twoHyphens = "--"

        fos.writeBytes("$twoHyphens$divider$lineEnd")
        fos.writeBytes("Content-Disposition: form-data; name=\"clientTime\"$lineEnd")
        fos.writeBytes(lineEnd)
        fos.writeBytes(clientTime)
        fos.writeBytes(lineEnd)
    }

}
