/*
 * Application base for the app: after FrameApp setup it builds the Dagger AppComponent around
 * itself as the Context.
 */
package com.zalviren.carbon.core

import com.drarerex.frame.core.FrameApp
import com.zalviren.carbon.dagger.app.AppComponent
import com.zalviren.carbon.dagger.app.AppModule
import com.zalviren.carbon.dagger.app.DaggerAppComponent

abstract class CarbonApp : FrameApp() {
    /**
     * Unset until onCreate; reading it earlier throws.
     */
    lateinit var appComponent: AppComponent

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }

    companion object {
        @JvmStatic
        fun getInstance(): CarbonApp = FrameApp.getInstance() as CarbonApp
    }
}
