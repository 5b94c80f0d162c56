/*
 * Runs as an androidx.startup Initializer at app launch, first storing the Application in
 * AppHolder, then running Bootstrap with it.
 */
package com.valrilix.hqwnx.startUp

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import boot.Bootstrap
import com.garvarel.basic.util.AppHolder

class AppStartUp : Initializer<Unit> {
    override fun create(context: Context) {
        initApp(context)
    }

    private fun initApp(context: Context) {
        // App Startup passes the application context here, which is what lets this cast succeed.
        val app = context as Application
        AppHolder.attach(app)
        Bootstrap.initialize(app)
    }

    /**
     * An empty list means no other initializer has to run first.
     */
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf()
    }
}
