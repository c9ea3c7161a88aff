/*
 * Shows the splash layout, waits two seconds, then opens MainActivity and closes itself.
 */
package com.dranetia.newfeaturesdemo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity

class SplashActivtiy : AppCompatActivity() {

    /**
     * Delay in milliseconds before the launch; 2000 gives two seconds.
     */
    internal var SPLASH_TIME_OUT = 2000

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Runs on the main thread's looper, so the launch happens on the UI thread.
        Handler().postDelayed(Runnable {
            try {
                openMainActivity()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
                , SPLASH_TIME_OUT.toLong())
    }


    private fun openMainActivity() {

            startActivity(Intent(this@SplashActivtiy, MainActivity::class.java))
            // Removing the splash from the back stack keeps Back from returning to it.
            finish()
    }
}
