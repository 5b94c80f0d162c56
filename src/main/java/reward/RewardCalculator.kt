/*
 * Gives the per-second wallet change as a signed value.
 */
package reward

/**
 * 猫咪钱包每秒的变化
 */
object RewardCalculator {

    /**
     * 招财模式每秒增加 [rewardCurrencySeconds]，消费模式每秒减少 [deductCurrencySeconds]
     */
    fun calculate(isFortuneMode: Boolean, rewardCurrencySeconds: Int, deductCurrencySeconds: Int): Int {
        // With reward 5 and deduct 2, fortune mode gives 5 and the other mode gives -2.
        return if (isFortuneMode) rewardCurrencySeconds else -deductCurrencySeconds
    }
}
