/*
 * Shows the pos module's single screen: onCreate only inflates activity_on_demand and keeps no
 * state of its own.
 */
package com.dranetia.pos

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dranetia.newfeaturesdemo.R

/** The screen of the on-demand module "pos", which MainActivity opens by class name. */
class OnDemandActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_demand)
    }
}
