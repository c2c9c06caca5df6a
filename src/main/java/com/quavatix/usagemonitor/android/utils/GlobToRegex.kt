/*
 * Converts a glob pattern into regular-expression text in one left-to-right pass, returning the
 * string rather than a compiled pattern. Two counters track context. Inside braces, a comma
 * becomes an alternation bar. Inside brackets, '*' and '?' stay literal and special characters go
 * unescaped, so character sets keep their regex meaning. A backslash passes the next character
 * through as an escape.
 */
package com.quavatix.usagemonitor.android.utils

internal object GlobToRegex {
    fun toRegex(pattern: String): String {
        var numOpeningBrackets = 0
        var numOpeningBraces = 0
        val sb = StringBuilder(pattern.length)
        val inputStringChars = pattern.toCharArray()
        var indexOfLastOpeningBracket = -1
        // i starts at -1 because the loop pre-increments it. The backslash branch also advances i
        // itself to consume the escaped character.
        var i = -1
        while (++i < inputStringChars.size) {
            val c = inputStringChars[i]
            when (c) {
                '.', '(', ')', '+', '|', '^', '$', '@', '%' -> {
                    // Add escape to escape the special character
                    if (numOpeningBrackets == 0 || indexOfLastOpeningBracket == i && c == '^') {
                        // Escaped outside brackets, or when a caret is the first character after
                        // '[' so it stays literal. Example: 'a.b' becomes 'a\.b'.
                        sb.append('\\')
                    }
                    sb.append(c)
                    continue
                }
                '\\' -> {
                    // A trailing lone backslash is kept as a single backslash.
                    if (++i >= inputStringChars.size) {
                        sb.append('\\')
                    } else {
                        val next = inputStringChars[i]
                        when (next) {
                            ',' -> {
                                // No need to escape ',', just copy the character
                            }
                            'Q', 'E' -> {
                                // Extra escaping needed
                                sb.append('\\')
                                // Q and E get two backslashes before the letter, so the output
                                // matches a literal backslash and letter instead of opening or
                                // closing a regex quote.
                                sb.append('\\')
                            }
                            else -> sb.append('\\')
                        }
                        sb.append(next)
                    }
                    continue
                }
                '{' -> {
                    numOpeningBraces++
                    sb.append('(')
                }
                '}' -> {
                    numOpeningBraces--
                    sb.append(')')
                }
                '[' -> {
                    numOpeningBrackets++
                    indexOfLastOpeningBracket = i + 1
                    sb.append('[')
                }
                ']' -> {
                    numOpeningBrackets--
                    sb.append(']')
                }
                ',' -> if (numOpeningBraces > 0) {
                    // Example: '{a,b}' becomes '(a|b)'.
                    sb.append('|')
                } else {
                    sb.append(',')
                }
                '*' -> if (numOpeningBrackets == 0) {
                    // Example: '*.txt' becomes '.*\.txt'.
                    sb.append(".*")
                } else {
                    sb.append('*')
                }
                '?' -> if (numOpeningBrackets == 0) {
                    sb.append('.')
                } else {
                    sb.append('?')
                }
                '!' ->
                    // If character is in group brackets then !
                    // needs to be treated as a NOT operator,
                    // ie. a ^
                    if (indexOfLastOpeningBracket == i) sb.append('^') else sb.append('!')
                else -> sb.append(c)
            }
        }

        return sb.toString()
    }
}
