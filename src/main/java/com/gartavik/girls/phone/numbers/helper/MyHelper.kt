/*
 * Runs once per process before any activity. It starts the Audience Network SDK, enables Firebase
 * Realtime Database disk persistence, and installs a shared Picasso instance with an OkHttp
 * downloader, colour indicators and logging, which the adapters later reach through Picasso.with.
 */
package com.gartavik.girls.phone.numbers.helper

import android.app.Application
import com.facebook.ads.AudienceNetworkAds
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.OkHttpDownloader
import com.squareup.picasso.Picasso

open class MyHelper: Application() {

    override fun onCreate() {
        super.onCreate()
        AudienceNetworkAds.initialize(this)
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)

        val builder = Picasso.Builder(this)
        builder.downloader(OkHttpDownloader(this))
        val built: Picasso = builder.build()
        built.setIndicatorsEnabled(true)
        built.isLoggingEnabled = true
        Picasso.setSingletonInstance(built)
    }
}
