package com.quavatix.accountmeter.sdk.internal.strings

import android.app.Application
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppStringJsonParserTest {
    /**
     * Wraps the strings in a header naming the android platform and the given schema version.
     */
    private fun stringsFile(schemaVersion: Int, strings: String) = JSONObject(
        """{"header": {"platform": "android", "schemaVersion": $schemaVersion}, "strings": $strings}"""
    )

    @Test
    fun bothSchemasLocalizeToTheDeviceLocale() {
        // The default locale is process-wide, and localize() picks by it.
        Locale.setDefault(Locale.UK)
        // Schema 1 holds strings as an array of objects, schema 2 as one object.
        val v1 = AppStringJsonParser.parseJson(stringsFile(1, """[{"hello": {"en": "Hello", "en-GB": "Hello, UK"}}]"""))
        val v2 = AppStringJsonParser.parseJson(stringsFile(2, """{"hello": {"de": "Hallo", "en": "Hello"}}"""))
        assertEquals("Hello, UK", v1["hello"]!!.localize())
        // With no en-GB text, localize falls back to the plain "en" entry.
        assertEquals("Hello", v2["hello"]!!.localize())
    }

    @Test
    fun malformedFilesGiveNoStringsAndFailTheHeaderCheck() {
        // An array element that is not an object gives an empty map rather than an error.
        assertTrue(AppStringJsonParser.parseJson(stringsFile(2, """["not an object"]""")).isEmpty())
        // Only schema versions 1 and 2 pass. A missing header fails.
        assertTrue(AppStringJsonParser.validateJsonHeader(stringsFile(2, "{}")))
        assertFalse(AppStringJsonParser.validateJsonHeader(stringsFile(3, "{}")))
        assertFalse(AppStringJsonParser.validateJsonHeader(JSONObject("{}")))
    }
}
