package base

/**
 * 可点击条目的基类
 */
abstract class ClickableBase
