/*
 * Lets an activity open in the orientation of the activity that launched it. The launcher stores a
 * sensor orientation in the intent with putOrientationExtra, and onCreate applies it, falling back
 * to portrait when the extra is missing.
 */
package io.tormera.sdk

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.os.Bundle
import androidx.activity.ComponentActivity

abstract class OrientationActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = intent.getIntExtra("pAOK", SCREEN_ORIENTATION_PORTRAIT)
    }

    companion object OrientationHelper {

        // Stores a sensor orientation matching the given activity's current orientation.
        fun Intent.putOrientationExtra(activity: Activity) {
            // The sensor variants still let the new screen turn between the two directions on the
            // same axis.
            putExtra("pAOK", if (activity.resources.configuration.orientation == ORIENTATION_LANDSCAPE) SCREEN_ORIENTATION_SENSOR_LANDSCAPE else SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }
    }
}
