package app.coroutines

import kotlinx.coroutines.Dispatchers

/** The dispatchers the file tasks name. */
object AppDispatchers {
    val io = Dispatchers.IO
}
