/*
 * Demonstrates several Play Core features on one screen: flexible in-app updates, on-demand
 * install, opening and deferred uninstall of a feature module, and in-app review. onCreate wires
 * the buttons, creates the update manager, sets whether the open button is enabled, and requests
 * review info in advance. The review path goes through CompleteActivity: its RESULT_OK reaches
 * onActivityResult, which launches the review a few seconds later using the ReviewInfo fetched
 * earlier. Update and module-install progress arrive through the two listener fields, and
 * onDestroy unregisters both.
 */
package com.dranetia.newfeaturesdemo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus

import java.util.Arrays

class MainActivity : AppCompatActivity() {

    companion object {
        /** The on-demand module that the install request, the installed-module check and delete use. */
        private const val DYNAMIC_MODULE_NAME = "pos"
    }

    internal lateinit var btnDynamicDelivery: Button
    internal lateinit var btnOpenDelivery: Button
    internal lateinit var btnAppUpdate : Button
    internal lateinit var btndeleteModule: Button
    internal lateinit var btnInAppReview : Button
    /**
     * Holds the session id of the most recent install; dynamicDelivery's success callback assigns
     * it.
     */
    private var mySessionId = 0

    /**
     * Assigned in onCreate; the update listener and onDestroy both call it, so it must be set
     * before either runs.
     */
    internal lateinit var appUpdateManager: AppUpdateManager
    val TAG = "test"
    /**
     * Passed to startUpdateFlowForResult so onActivityResult can recognise the update flow's
     * result; it must differ from ACTIVITY_CALLBACK (2).
     */
    val MY_REQUEST_CODE = 1


    private lateinit var reviewManager : ReviewManager
    /**
     * Stays null until requestReviewFlow succeeds; if it is still null when CompleteActivity
     * returns, the delayed review launch does nothing.
     */
    private var reviewInfo : ReviewInfo? = null


    /**
     * Created on first access, which at the latest is updateDynamicFeatureButtonState in onCreate.
     */
    private val manager by lazy {
        SplitInstallManagerFactory.create(this@MainActivity)
    }

    /**
     * Request code for CompleteActivity; onActivityResult uses it to choose the review branch.
     */
    private val ACTIVITY_CALLBACK = 2

    /**
     * Reacts only to DOWNLOADED and ignores every other install status; appupdate registers it.
     */
    private val listener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d(TAG, "An update has been downloaded")
            // Installs the downloaded flexible update immediately, without asking the user first;
            // the toast follows.
            appUpdateManager.completeUpdate()
            Toast.makeText(this, "Update has been downloaded restart your app", Toast.LENGTH_LONG)
                .show();
        }
    }

    // On INSTALLED, the open button is re-evaluated against the installed modules.
    private val installListener = SplitInstallStateUpdatedListener { state: SplitInstallSessionState ->
        when (state.status()) {
            // The when has no else branch, so statuses other than DOWNLOADING and INSTALLED are
            // ignored.
            SplitInstallSessionStatus.DOWNLOADING ->
                showToast(
                    "Downloading feature"
                )
            SplitInstallSessionStatus.INSTALLED ->
                updateDynamicFeatureButtonState()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        btnAppUpdate = findViewById(R.id.btnAppUpdate)
        btnDynamicDelivery = findViewById(R.id.btnDynamicDelivery)
        btnInAppReview = findViewById(R.id.btnInAppReview)
        btnOpenDelivery = findViewById(R.id.btnOpenDelivery)
        btndeleteModule = findViewById(R.id.btndeleteModule)
        btnDynamicDelivery.setOnClickListener {
            dynamicDelivery()

        }
        btnAppUpdate.setOnClickListener {
            appupdate()
        }
        btnOpenDelivery.setOnClickListener {
            val intent = Intent()
            // Names the target by string because OnDemandActivity lives in the on-demand module;
            // this button is enabled only once that module is installed.
            intent.setClassName("com.dranetia.newfeaturesdemo", "com.dranetia.pos.OnDemandActivity")
            startActivity(intent)
        }
        btndeleteModule.setOnClickListener {
            // Deferred removal happens later, not now, so the open button's state is left
            // unchanged here.
            manager.deferredUninstall(Arrays.asList(DYNAMIC_MODULE_NAME))
        }

        appUpdateManager = AppUpdateManagerFactory.create(this)
        // Sets the open button's state at launch, so a module installed earlier enables it at
        // once.
        updateDynamicFeatureButtonState()

        // Requests review info now so that it is likely ready when CompleteActivity returns.
        inAppReviewFlow()

    }

    private fun inAppReviewFlow() {

        reviewManager = ReviewManagerFactory.create(this)
        val request =  reviewManager.requestReviewFlow()

        // Runs asynchronously; on failure reviewInfo is reset to null, which later suppresses the
        // review.
        request.addOnCompleteListener {
            if(it.isSuccessful){
                 reviewInfo = it.result
            }else{
                reviewInfo = null
            }
        }

        // Opens CompleteActivity for a result instead of starting the review directly; the review
        // follows once it returns.
        btnInAppReview.setOnClickListener {
            startActivityForResult(
                Intent( this , CompleteActivity::class.java) ,
                ACTIVITY_CALLBACK
            )
        }

    }

    fun appupdate() {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // Registered before the info task resolves, so a DOWNLOADED state from the flow started
        // below is caught.
        appUpdateManager.registerListener(listener)
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                Log.d(TAG, "Update available")
                Toast.makeText(this, "Update Available", Toast.LENGTH_LONG).show();
                // The user's choice comes back to onActivityResult with MY_REQUEST_CODE (1).
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    this,
                    MY_REQUEST_CODE
                )
            } else {
                Log.d(TAG, "No Update available")
                Toast.makeText(this, "No App Update", Toast.LENGTH_LONG).show();
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the listeners do not outlive this Activity.
        appUpdateManager.unregisterListener(listener)
        manager.unregisterListener(installListener)
    }

    fun dynamicDelivery() {
        val request =
            SplitInstallRequest
                .newBuilder()
                .addModule(DYNAMIC_MODULE_NAME)
                .build()
        // Registers the one installListener; onDestroy removes it.
        manager.registerListener(installListener)
        // Asynchronous; success yields the session id, and progress goes to installListener.
        manager.startInstall(request)
            .addOnFailureListener { exception ->
                Log.d("Exception", "Exception: $exception")
            }
            .addOnSuccessListener { id ->
                mySessionId = id
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // Results from the update flow (MY_REQUEST_CODE) and from CompleteActivity
        // (ACTIVITY_CALLBACK) both enter here.
        if (requestCode == MY_REQUEST_CODE || requestCode == ACTIVITY_CALLBACK) {
            // Example: the back button in CompleteActivity gives requestCode 2 with RESULT_OK,
            // which schedules the review; accepting the update flow gives requestCode 1 with
            // RESULT_OK, which only shows "Ok".
            when (resultCode) {
                RESULT_OK -> {
                    if(requestCode == ACTIVITY_CALLBACK && resultCode == Activity.RESULT_OK ){

                        // The no-argument Handler posts to the current thread's looper, here the
                        // main thread; the review starts 3000 ms (3 seconds) after the result
                        // arrives.
                        Handler().postDelayed({
                            reviewInfo?.let {

                                    val flow = reviewManager.launchReviewFlow(this@MainActivity, it)
                                    flow.addOnSuccessListener {
                                        Toast.makeText(this@MainActivity, "Thanks for the feedback!", Toast.LENGTH_LONG).show();
                                    }
                                    flow.addOnFailureListener {
                                        Toast.makeText(this@MainActivity, it.message.toString(), Toast.LENGTH_LONG).show();
                                    }
                                    // The complete listener fires after either success or failure,
                                    // so "Completed!" appears together with one of the two toasts
                                    // above.
                                    flow.addOnCompleteListener {
                                        Toast.makeText(this@MainActivity, "Completed!", Toast.LENGTH_LONG).show();
                                    }

                            }
                        }, 3000)

                    }else{
                        Toast.makeText(this, "Ok", Toast.LENGTH_LONG).show();
                        Log.d(TAG, "Result Ok")
                    }

                }
                RESULT_CANCELED -> {
                    Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "Result Cancelled")
                }
                // Only the update flow produces this code; a CompleteActivity result never reaches
                // this branch.
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {

                    Toast.makeText(this, "RESULT_IN_APP_UPDATE_FAILED", Toast.LENGTH_LONG).show();
                    Log.d(TAG, "Update Failure")
                }
            }
        }


    }

    private fun updateDynamicFeatureButtonState() {
        // Enabled only when DYNAMIC_MODULE_NAME appears among the installed modules; it is checked
        // again when installListener reports INSTALLED.
        btnOpenDelivery.isEnabled = manager.installedModules.contains(DYNAMIC_MODULE_NAME)
        val installedModules = manager.installedModules
        Log.e("modules",""+installedModules.toString().trim());
        Log.e("modules",""+installedModules.toString().trim());
        // The toast shows "called" followed by true or false, the same check used for the button.
        Toast.makeText(this, "called" + manager.installedModules.contains(DYNAMIC_MODULE_NAME), Toast.LENGTH_LONG).show();
    }

    /**
     * Used by installListener for DOWNLOADING progress; it uses the short duration, unlike the
     * long toasts elsewhere.
     */
    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
