package g6

/** kotlinx Dispatchers under its R8 name: b = the IO dispatcher. */
object q0_2 {
    @JvmField
    val b = kotlinx.coroutines.Dispatchers.IO
}
