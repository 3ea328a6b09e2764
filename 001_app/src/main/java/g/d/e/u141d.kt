package g.d.e

import g.c.if_
import g.c.u2ca
import rx.Observable
import rx.Scheduler
import rx.Subscription

/**
 * The start of the backup clean-up screen's Rx chains under their R8 names, on RxJava 1:
 * ˏ(callable) emits the callable's result, ˊ(action) runs the action and emits once.
 */
class u141d(@Suppress("UNUSED_PARAMETER") kind: Int) {
    fun <T> ˏ(callable: () -> T): Chain<T> = Chain(Observable.fromCallable(callable))

    fun ˊ(action: () -> Unit): Chain<Unit> = Chain(Observable.fromCallable(action))

    /** ˋ = subscribeOn, ˊ(scheduler) = observeOn, ˊ(next, error, done) = subscribe. */
    class Chain<T>(private val observable: Observable<T>) {
        fun ˋ(scheduler: Scheduler): Chain<T> = Chain(observable.subscribeOn(scheduler))

        fun ˊ(scheduler: Scheduler): Chain<T> = Chain(observable.observeOn(scheduler))

        fun ˊ(next: u2ca<T>, error: (Throwable) -> Unit, done: if_): Subscription =
            observable.subscribe({ next.accept(it) }, { error(it) }, { done.run() })
    }
}
