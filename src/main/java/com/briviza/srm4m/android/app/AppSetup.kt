/*
 * Runs the app's startup wiring as Application extensions. initialize starts Koin with six
 * dependency modules, then creates the notification channel. The channel is created only on API 26
 * and newer, where notifications need a channel to be shown; on older versions nothing happens.
 */
package com.briviza.srm4m.android.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.briviza.srm4m.android.app.decisiontree.decisionTreeModule
import com.briviza.srm4m.android.app.search.searchModule
import com.briviza.srm4m.android.app.synchronisation.synchronisationModule
import com.briviza.srm4m.android.app.unitscreen.unitScreenModule
import com.briviza.srm4m.android.services.servicesModule
import com.briviza.srm4m.android.utils.appModule
import org.koin.android.ext.android.startKoin

/**
 * Called from the application's onCreate, after the crash handler is installed.
 */
fun Application.initialize() {

    // initialize Koin
    startKoin(this, listOf(decisionTreeModule, servicesModule, appModule, unitScreenModule, synchronisationModule, searchModule))

    // Regular method to implement for notification
    createNotificationChannel()

}

           fun Application.createNotificationChannel() {
                   // Create the NotificationChannel, but only on API 26+ because
                   // the NotificationChannel class is new and not in the support library
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                       // The same text is the channel id, its user-visible name and its
                       // description. Code that posts notifications must pass this id.
                       val name = "my_channel01"
                       val descriptionText = "my_channel01"
                       val importance = NotificationManager.IMPORTANCE_DEFAULT
                       val channel = NotificationChannel("my_channel01", name, importance).apply {
                           description = descriptionText
                       }
                       // Register the channel with the system
                       val notificationManager: NotificationManager =
                               getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                       // On later launches the channel already exists, so this call keeps one
                       // channel and only updates its name and description.
                       notificationManager.createNotificationChannel(channel)
                   }
               }
