/*
 * Parses a "major.minor.patch" string into three integers and compares versions one component at a
 * time.
 */
package com.quavatix.accountmeter.sdk.internal.utils

class VersionNumber(versionString: String) {
    var major: Int = 0
        private set
    var minor: Int = 0
        private set
    var patch: Int = 0
        private set

    /**
     * Any string without exactly three dot-separated parts leaves all components at 0. A
     * non-numeric part stops parsing but keeps fields already set, so "2.x.1" yields 2.0.0.
     */
    init {
        try {
            val parts: List<String> = versionString.split(".")
            if (parts.size == 3) {
                major = parts[0].toInt()
                minor = parts[1].toInt()
                patch = parts[2].toInt()
            }
        } catch (e: Exception) {
            Logger.logDebug("Error parsing version number " + versionString + " " + e.message)
        }
    }

    /**
     * Components are compared in order, and the first difference decides the result. Example:
     * 1.4.0 versus 1.3.9 is true on minor 4 > 3. Equal versions also return true.
     */
    fun isAtLeast(other: VersionNumber): Boolean {
        if (this.major > other.major) {
            return true
        } else if (this.major < other.major) {
            return false
        }

        if (this.minor > other.minor) {
            return true
        } else if (this.minor < other.minor) {
            return false
        }

        return this.patch >= other.patch
    }
}
