/*
 * Exposes the running Application as a static instance, set when onCreate runs.
 */
package com.zendelix.hubapp

import android.app.Application

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /**
         * Reading this before onCreate runs throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
            private set
    }
}
