package g.h

import rx.Scheduler
import rx.schedulers.Schedulers

/** The IO scheduler under its R8 name (the backup screens' Rx chains). */
object if_ {
    fun ˏ(): Scheduler = Schedulers.io()
}
