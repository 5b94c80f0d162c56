/*
 * Checks which withdraw tiers an account may take, going by sequence number.
 */
package com.garvarel.withdraw.bean

import org.junit.Assert.assertEquals
import org.junit.Test

class WithdrawAccountInfoVoTest {

    @Test
    fun sequenceIsCorrectWhenUnorderedOrItsTurnHasCome() {
        val account = WithdrawAccountInfoVo(withdrawSequence = 2)
        // With withdrawSequence 2, tiers 0 to 2 pass and tier 3 fails; a default account passes 0
        // and fails 1, so sequence 0 passes in both cases.
        assertEquals(listOf(true, true, true, false),
            listOf(0, 1, 2, 3).map { account.checkSequenceCorrect(WithdrawConfigVo(sequence = it)) })
        assertEquals(true, WithdrawAccountInfoVo().checkSequenceCorrect(WithdrawConfigVo(sequence = 0)))
        assertEquals(false, WithdrawAccountInfoVo().checkSequenceCorrect(WithdrawConfigVo(sequence = 1)))
    }
}
