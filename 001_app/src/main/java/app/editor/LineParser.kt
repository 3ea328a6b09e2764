/*
 * Parses one line of a color or keyword definition file per call, serving as a (String) -> Unit
 * line handler. callbackId 0 and 1 both read "key=hex" color lines into owner.colorSettings. Any
 * other id reads "key=regex" lines and adds a HighlightRule to owner.keywords only for keys that
 * already hold a nonzero color there. Color lines must therefore be parsed before keyword lines.
 */
package app.editor

import java.util.regex.PatternSyntaxException

class LineParser(
    private val owner: KeywordManager,
    private val callbackId: Int
) : (String) -> Unit {
    override fun invoke(line: String) {
        when (callbackId) {
            0 -> {
                var line = line
                // A line beginning with # or // becomes empty, so it has no '=' and is dropped;
                // trailing spaces and tabs are trimmed from the value.
                line = Regex("^#.*$").replace(line, "")
                line = Regex("^//.*$").replace(line, "")
                line = Regex("[ \\t]+$").replace(line, "")
                val p = line.indexOf('=')
                if (p != -1) {
                    val key = line.substring(0, p)
                    val s2 = line.substring(p + 1)
                    try {
                        // The value is read as hex through Long so eight-digit values such as
                        // FF336699 fit before truncation to Int; unparsable values are silently
                        // skipped.
                        val value = s2.toLong(16).toInt()
                        owner.colorSettings[key] = value
                    } catch (e: Exception) {
                    }
                }
            }

            1 -> {
                var line = line
                line = Regex("^#.*$").replace(line, "")
                line = Regex("^//.*$").replace(line, "")
                line = Regex("[ \\t]+$").replace(line, "")
                val p = line.indexOf('=')
                if (p != -1) {
                    val key = line.substring(0, p)
                    val s2 = line.substring(p + 1)
                    try {
                        val value = s2.toLong(16).toInt()
                        owner.colorSettings[key] = value
                    } catch (e: Exception) {
                    }
                }
            }

            else -> {
                var line = line
                // Only // comments are stripped in this branch, so a regex may begin with #.
                line = Regex("^//.*$").replace(line, "")
                line = Regex("[ \\t]+$").replace(line, "")
                val p = line.indexOf('=')
                if (p == -1) {
                    return
                }
                val key = line.substring(0, p)
                val pattern = line.substring(p + 1)
                val value = owner.colorSettings[key]
                if (value != null) {
                    val color = value
                    // A zero color or empty pattern yields no rule; alpha is forced opaque, e.g.
                    // 0x336699 becomes 0xFF336699, and a malformed regex is skipped.
                    if (color != 0 && pattern.isNotEmpty()) {
                        try {
                            val rule =
                                HighlightRule(pattern, 0xFF000000.toInt() or color)
                            owner.keywords.add(rule)
                        } catch (e: PatternSyntaxException) {
                        }
                    }
                }
            }
        }
    }
}
