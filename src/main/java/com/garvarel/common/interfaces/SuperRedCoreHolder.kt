package com.garvarel.common.interfaces

/**
 * Hands out the [ISuperRedCore] the app registers at start.
 */
object SuperRedCoreHolder {
    private lateinit var core: ISuperRedCore

    fun register(superRedCore: ISuperRedCore) {
        core = superRedCore
    }

    fun getInstance(): ISuperRedCore = core
}
