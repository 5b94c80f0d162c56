/*
 * Rounding and amount-text helpers.
 */
package numberformat

import java.math.RoundingMode
import kotlin.math.roundToInt

/**
 * 四舍五入取整
 */
fun Float.floatToInt(): Int = roundToInt()

/**
 * 金额文本：最多保留两位小数并去掉末尾的0，如 "10.0" 为 "10"，"0.305" 为 "0.31"；非数字原样返回
 */
fun String.formatAmount(): String {
    val amount = toBigDecimalOrNull() ?: return this
    // "100" becomes 1E+2 after stripTrailingZeros, and toPlainString turns it back into "100".
    return amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
