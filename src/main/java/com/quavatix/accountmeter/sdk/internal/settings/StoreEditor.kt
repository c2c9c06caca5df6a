/*
 * Stages string writes against a PersistentStore and commits them with apply. apply updates the
 * in-memory map under the store's lock and then queues a snapshot for an asynchronous disk write.
 */
package com.quavatix.accountmeter.sdk.internal.settings

class StoreEditor(private val store: PersistentStore) {
    val modifications = LinkedHashMap<String, String>()
    /**
     * This snapshot is taken at construction, and the IfAbsent methods test against it, so keys
     * added to the store afterwards are not seen.
     */
    val existingKeys: MutableSet<String> = store.keys().toMutableSet()
    var clearAll = false
    fun putStringIfAbsent(key: String, value: String) {
        if (existingKeys.contains(key).not()) {
            modifications[key] = value
        }
    }

    fun putString(key: String, value: String) {
        modifications[key] = value
    }

    fun putIntIfAbsent(key: String, value: Int) {
        if (existingKeys.contains(key).not()) {
            modifications[key] = value.toString()
        }
    }

    /**
     * After reset, apply clears the whole store first, and the IfAbsent puts write every key
     * because existingKeys is empty.
     */
    fun reset() {
        modifications.clear()
        existingKeys.clear()
        clearAll = true
    }

    fun setString(key: String, value: String) = putString(key, value)

    fun setLong(key: String, value: Long) = putString(key, value.toString())

    fun setBoolean(key: String, value: Boolean) = putString(key, value.toString())

    fun apply() {
        val temp: HashMap<String, Any>
        synchronized(store) {
            store.lock.lock()
            if (clearAll) {
                store.values.clear()
            }
            for (key in modifications.keys) {
                val value = modifications[key]
                // Blank keys are removed from the store instead of being stored.
                if (value == null || key.isBlank()) {
                    store.values.remove(key)
                } else {
                    store.values[key] = value
                }
            }
            temp = HashMap(store.values)
            store.lock.unlock()
            store.writeAsync(temp)
        }
    }
}
