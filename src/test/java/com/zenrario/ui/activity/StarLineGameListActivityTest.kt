/*
 * Checks the starline dashboard. The PROVIDER extra sets the title, and each of the eight tiles
 * starts the game screen with its label in FROM and the provider passed on. The back image
 * finishes the screen. A missing provider appears as null in the title and is passed on as null.
 */
package com.zenrario.ui.activity

import android.content.Intent
import android.os.Parcel
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textview.MaterialTextView
import com.zenrario.R
import com.zenrario.ui.fragment.startline_game_fragment.modal.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StarLineGameListActivityTest {

    private fun start(intent: Intent) =
        Robolectric.buildActivity(StarLineGameListActivity::class.java, intent).setup().get()

    @Test
    fun eachTileOpensItsGameWithTheProvider() {
        val activity = start(Intent().putExtra("PROVIDER", Result("Kalyan")))
        assertEquals("Fun Starline Dashboard - Kalyan", activity.findViewById<MaterialTextView>(R.id.tvStarlineTitle).text.toString())
        // The action bar's own title must be hidden, so the layout's title view is the only
        // heading.
        assertTrue(activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE == 0)

        val tiles = mapOf(
            R.id.clSingleDigit to "Single Digit", R.id.clSinglePana to "Single Pana", R.id.clSpDpTp to "SP DP TP",
            R.id.clSpMotor to "SP MOTOR", R.id.clDoublePana to "Double Pana", R.id.clTriplePana to "Triple Pana",
            R.id.clDpMotor to "DP MOTOR", R.id.clTwoDigitPanel to "Two Digit Panel"
        )
        // nextStartedActivity consumes each start, so every tile's click is checked against its
        // own intent.
        for ((id, label) in tiles) {
            activity.findViewById<ConstraintLayout>(id).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(StarlineGameActivity::class.java.name, started.component!!.className)
            assertEquals(label, started.getStringExtra("FROM"))
            // The provider crosses to the next screen in a parcel, as on a device.
            val parcel = Parcel.obtain()
            // Writing and reading back the whole Intent sends Result through writeToParcel and
            // CREATOR. The extras class loader must be set so the Bundle can find Result when it
            // unparcels.
            started.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            val received = Intent.CREATOR.createFromParcel(parcel)
            received.setExtrasClassLoader(Result::class.java.classLoader)
            assertEquals("Kalyan", received.getParcelableExtra<Result>("PROVIDER")!!.providerName)
        }

        activity.findViewById<AppCompatImageView>(R.id.ivBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutProviderItOpensAndPassesNullOn() {
        val activity = start(Intent())
        // Without the extra, the title ends in the text null, and the next intent still carries
        // the PROVIDER key, holding null.
        assertEquals("Fun Starline Dashboard - null", activity.findViewById<MaterialTextView>(R.id.tvStarlineTitle).text.toString())
        activity.findViewById<ConstraintLayout>(R.id.clSpMotor).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("SP MOTOR", started.getStringExtra("FROM"))
        assertTrue(started.hasExtra("PROVIDER"))
        assertNull(started.getParcelableExtra<Result>("PROVIDER"))
    }
}
