/*
 * Shows a screen whose go-back button returns RESULT_OK to the caller and closes; MainActivity
 * launches it and reacts to that result with the review flow.
 */
package com.dranetia.newfeaturesdemo

import android.app.Activity
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class CompleteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete)

        findViewById<Button>(R.id.btnGoBack).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

    }
}
