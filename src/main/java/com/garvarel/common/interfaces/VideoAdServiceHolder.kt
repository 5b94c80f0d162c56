package com.garvarel.common.interfaces

/**
 * Hands out the [MoneyConsumer] the app registers at start.
 */
object VideoAdServiceHolder {
    private lateinit var consumer: MoneyConsumer

    fun register(moneyConsumer: MoneyConsumer) {
        consumer = moneyConsumer
    }

    fun getInstance(): MoneyConsumer = consumer
}
