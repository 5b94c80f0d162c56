/*
 * Checks that ChainExecutor runs its chains one after another on an activity and shows the running
 * chain's name in statusFlow. Chains added during a pass run only on the next execute.
 */
package com.misano.chain

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChainExecutorTest {

    private val log = mutableListOf<String>()

    /**
     * Logs each run so the order is visible, and onRun runs right after the log entry.
     */
    private inner class Step(val name: String, val onRun: () -> Unit = {}) : Chain {
        override suspend fun run(activity: FragmentActivity) { log += "run $name"; onRun() }
        override fun name() = name
    }

    @Test
    fun chainsRunInOrderUnderTheirStatusAndLateChainsWaitForTheNextPass() = runBlocking {
        val executor = ChainExecutor()
        executor.addChain(Step("a") { log += "status ${executor.statusFlow.value}"; executor.addChain(Step("late")) })
            .addChain(Step("b"))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).get()
        executor.execute(activity) { log += "done '${executor.statusFlow.value}'" }
        // During a the status is its name; after the pass it is empty, and late has not run.
        assertEquals(listOf("run a", "status a", "run b", "done ''"), log)
        log.clear()
        executor.execute(activity) {}
        // The second pass runs late after the chains that were there before it.
        assertEquals(listOf("run a", "status a", "run b", "run late"), log)
    }
}
