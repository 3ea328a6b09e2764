package g6

/** kotlinx CoroutineScope under its R8 name. */
typealias d0_2 = kotlinx.coroutines.CoroutineScope
