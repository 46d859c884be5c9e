/*
 * Shows a menu of Starline game types for one provider and opens the game screen for the chosen
 * type. onCreate reads the provider from the launching intent, puts its name in the title, and
 * binds each tile to openActivity with a fixed label, which is sent on with that provider.
 */
package com.zenrario.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textview.MaterialTextView
import com.zenrario.R
import com.zenrario.ui.fragment.startline_game_fragment.modal.Result
import com.zenrario.utils.BaseActivity

class StarLineGameListActivity : BaseActivity() {

    /**
     * Set only in onCreate from the "PROVIDER" extra, so it stays null when the launching intent
     * carries none.
     */
    var gameProvider: Result? = null

    private fun openActivity(from: String) {
        val intent = Intent(this, StarlineGameActivity::class.java)
        // The provider is forwarded exactly as received, null included.
        intent.putExtra("PROVIDER", gameProvider)
        intent.putExtra("FROM", from)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline_game_list)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))

        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        // This must run before the title is built below, or the title would always show null.
        gameProvider = intent.getParcelableExtra("PROVIDER")

        findViewById<MaterialTextView>(R.id.tvStarlineTitle).text = "Fun Starline Dashboard - ${gameProvider?.providerName}"


        // Each label is passed unchanged as "FROM", so editing one changes the value
        // StarlineGameActivity receives.
        findViewById<ConstraintLayout>(R.id.clSingleDigit).setOnClickListener {
            openActivity("Single Digit")
        }
        findViewById<ConstraintLayout>(R.id.clSinglePana).setOnClickListener {
            openActivity("Single Pana")
        }
        findViewById<ConstraintLayout>(R.id.clSpDpTp).setOnClickListener {
            openActivity("SP DP TP")
        }
        findViewById<ConstraintLayout>(R.id.clSpMotor).setOnClickListener {
            openActivity("SP MOTOR")
        }
        findViewById<ConstraintLayout>(R.id.clDoublePana).setOnClickListener {
            openActivity("Double Pana")
        }
        findViewById<ConstraintLayout>(R.id.clTriplePana).setOnClickListener {
            openActivity("Triple Pana")
        }
        findViewById<ConstraintLayout>(R.id.clDpMotor).setOnClickListener {
            openActivity("DP MOTOR")
        }
        findViewById<ConstraintLayout>(R.id.clTwoDigitPanel).setOnClickListener {
            openActivity("Two Digit Panel")
        }
    }
}
