/*
 * Factory that fetches one of four qualified Executor bindings from the container and wraps it in
 * an ExecutorHolder; the companion holds one shared instance per index, and create just delegates
 * to createExecutor.
 */
package app.executor

import androidx.appcompat.widget.l4_2
import components.ComponentFactory
import components.Qualified
import dispatch.ExecutorHolder
import java.util.concurrent.Executor
import qualifiers.BackgroundExecutor
import qualifiers.BlockingExecutor
import qualifiers.LightweightExecutor
import qualifiers.UiExecutor

class ExecutorComponent(val index: Int) : ComponentFactory {
    
    companion object {
        val BLOCKING = ExecutorComponent(0)
        val LIGHTWEIGHT = ExecutorComponent(1)
        val BACKGROUND = ExecutorComponent(2)
        val UI = ExecutorComponent(3)
    }
    
    fun createExecutor(container: l4_2): ExecutorHolder {
        // 0, 1 and 2 select the blocking, lightweight and background executors; 3 and every other
        // index fall through to the UI executor, and the cast throws if the lookup yields
        // something that is not an Executor.
        val executor = when (index) {
            0 -> container.f(Qualified(BlockingExecutor::class.java, Executor::class.java))
            1 -> container.f(Qualified(LightweightExecutor::class.java, Executor::class.java))
            2 -> container.f(Qualified(BackgroundExecutor::class.java, Executor::class.java))
            else -> container.f(Qualified(UiExecutor::class.java, Executor::class.java))
        } as Executor
        return ExecutorHolder(executor)
    }
    
    override fun create(container: l4_2): Any? = createExecutor(container)
}
