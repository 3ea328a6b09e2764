/*
 * Mutable pair, both fields 0 until a search fills them.
 */
package app.editor

/**
 * A match range in the text: first is the start offset, second the end offset.
 */
class IntPair {
    var first: Int = 0
    var second: Int = 0
}
