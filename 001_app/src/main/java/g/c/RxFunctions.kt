package g.c

// The callbacks of the backup screens' Rx chains under their R8 names.

/** Completion callback. */
fun interface if_ {
    fun run()
}

/** Value callback. */
fun interface u2ca<T> {
    fun accept(value: T)
}
