package com.quavatix.accountmeter.sdk.internal.dgp

import java.io.File
import java.io.InputStream

/** A saved DGP waiting for upload. */
class DgpFile(val file: File) {
    fun filename(): String = file.name

    fun openStream(): InputStream = file.inputStream()
}

/** The folder in which saved DGPs wait for upload. */
class DgpFileStore(private val dir: File) {
    /**
     * Listed afresh on every read and sorted by file name. Empty when the folder is missing or
     * cannot be read.
     */
    val files: MutableList<DgpFile>
        get() = (dir.listFiles() ?: arrayOf()).sortedBy { it.name }.map { DgpFile(it) }.toMutableList()

    /**
     * Creates the folder first. A file of the same name is overwritten.
     */
    fun save(name: String, data: ByteArray) {
        dir.mkdirs()
        File(dir, name).writeBytes(data)
    }

    fun delete(list: List<DgpFile>) = list.forEach { it.file.delete() }

    fun clear() = dir.listFiles()?.forEach { it.delete() }
}
