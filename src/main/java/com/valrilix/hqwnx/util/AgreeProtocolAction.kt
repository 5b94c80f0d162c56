/*
 * Callback that records protocol agreement, then resumes the coroutine suspended on cont.
 */
package com.valrilix.hqwnx.util

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class AgreeProtocolAction(private val cont: CancellableContinuation<Unit>) : () -> Unit {
    override fun invoke() {
        ProtocolStatus.setAgreed(true)
        cont.resume(Unit)
    }
}
