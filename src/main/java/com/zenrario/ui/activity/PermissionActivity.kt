/*
 * Walks the user through granting microphone, phone-state, storage and notification access, then
 * finishes with RESULT_OK once all four count as granted. onResume is the hub: it resets the
 * panels to their default, re-reads each grant, sets the matching flag, ticks the label and counts
 * the grants. The Allow button then asks only for the first permission still missing, so each tap
 * and each return to the screen moves one step forward. Whenever a request is denied or the system
 * reports that a rationale is due, the card and permission group are hidden and the settings panel
 * appears; its button opens this app's system details page.
 */
package com.zenrario.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textview.MaterialTextView
import com.zenrario.R
import soup.neumorphism.NeumorphCardView

class PermissionActivity : AppCompatActivity() {

    /**
     * The four flags are only ever set to true, and only in onResume; they decide which request
     * the Allow button sends next.
     */
    private var isCallPermission: Boolean = false
    private var isStoragePermission: Boolean = false
    private var isRecordPermission: Boolean = false
    private var isNotificationPermission = false
    /**
     * One request code serves every runtime request and both settings launches, so results cannot
     * be told apart by their source.
     */
    private val requestMultiplePermission = 123

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)

        // Requests the first permission that is still missing
        findViewById<MaterialButton>(R.id.btnAllowAllAccess).setOnClickListener {
            // The order is record, phone state, storage, notifications; once all four flags are
            // true, a tap does nothing.
            if (!isRecordPermission) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), requestMultiplePermission)
            } else if (!isCallPermission) {
                requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), requestMultiplePermission)
            } else if (!isStoragePermission) {
                requestForStoragePermissionIfNeeded()
            } else if (!isNotificationPermission) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), requestMultiplePermission)
            }
        }
        findViewById<MaterialButton>(R.id.btn_openSettings).setOnClickListener { onOpenSettings() }
        findViewById<MaterialButton>(R.id.btnBack).setOnClickListener { finish() }
    }

    /**
     * setCompoundDrawables needs explicit bounds, which is why the mark is first sized to the
     * pdn16 dimension; the call replaces all four compound drawables, leaving only the end one.
     */
    private fun addCheckTick(textview: MaterialTextView) {
        val checkMark = ContextCompat.getDrawable(this@PermissionActivity, R.drawable.check_mark)
        val px = resources.getDimensionPixelOffset(R.dimen.pdn16)
        checkMark?.setBounds(0, 0, px, px)
        checkMark?.setTint(ContextCompat.getColor(this@PermissionActivity, R.color.new_colorAccent))
        textview.setCompoundDrawables(null, null, checkMark, null)
    }

    /**
     * Opens the system details page for this package, where the user can switch permissions on by
     * hand.
     */
    fun onOpenSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == requestMultiplePermission) {
            if (grantResults.isNotEmpty()) {
                // One denied entry is enough: for the pre-Android 11 storage request, which asks
                // for read and write together, denying either one switches to the settings panel.
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        findViewById<ConstraintLayout>(R.id.ll_settings).visibility = View.VISIBLE
                        findViewById<NeumorphCardView>(R.id.ncvAllowAllAccess).visibility = View.GONE
                        findViewById<Group>(R.id.groupPermissions).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * On Android 11 and later, storage means all-files access, which has no runtime dialog, so the
     * user is sent to a settings screen from an explanatory dialog.
     */
    private fun requestForStoragePermissionIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            MaterialAlertDialogBuilder(this)
                .setTitle("Need Storage Permission")
                .setMessage("This app needs storage permission.")
                .setPositiveButton("Allow") { dialog, _ ->
                    dialog?.dismiss()
                    try {
                        // Opens the all-files-access screen for this package; when the user comes
                        // back, onResume re-checks Environment.isExternalStorageManager().
                        val intent = Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                        intent.addCategory("android.intent.category.DEFAULT")
                        intent.data = Uri.parse(String.format("package:%s", applicationContext.packageName))
                        startActivityForResult(intent, requestMultiplePermission)
                    } catch (e: Exception) {
                        // Used when the per-package screen cannot be started; this action carries
                        // no package data.
                        val intent = Intent()
                        intent.action = "android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"
                        startActivityForResult(intent, requestMultiplePermission)
                    }
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog?.cancel()
                    // Cancel finishes with RESULT_OK only if access is already granted; otherwise
                    // the same dialog is shown again, so it closes for good only once access is
                    // granted or Allow is chosen.
                    if (isStoragePermissionAllowed()) {
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        requestForStoragePermissionIfNeeded()
                    }
                }
                .show()
        } else {
            // Before Android 11, if the system wants a rationale for either storage permission,
            // the settings panel is shown instead of asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                findViewById<ConstraintLayout>(R.id.ll_settings).visibility = View.VISIBLE
                findViewById<NeumorphCardView>(R.id.ncvAllowAllAccess).visibility = View.GONE
                findViewById<Group>(R.id.groupPermissions).visibility = View.GONE
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    requestMultiplePermission
                )
            }
        }
    }

    private fun isPostNotificationPermitted(): Boolean {
        // Below Android 13 notifications need no runtime grant, so they count as granted and the
        // fourth grant comes automatically.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    public override fun onResume() {
        super.onResume()
        // Every visit starts from the default layout, so a panel shown earlier does not linger
        // once its cause is gone; the checks below may switch it back.
        findViewById<ConstraintLayout>(R.id.ll_settings).visibility = View.GONE
        findViewById<NeumorphCardView>(R.id.ncvAllowAllAccess).visibility = View.VISIBLE
        val lblRecordPermission = findViewById<MaterialTextView>(R.id.lblRecordPermission)
        val lblCallPermission = findViewById<MaterialTextView>(R.id.lblCallPermission)
        val lblStoragePermission = findViewById<MaterialTextView>(R.id.lblStoragePermission)
        findViewById<Group>(R.id.groupPermissions).visibility = View.VISIBLE

        var allPermissionGranted = 0

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED ) {
            isRecordPermission = true
            allPermissionGranted++
            addCheckTick(lblRecordPermission)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            // A permission the user has already refused once leads to the settings panel instead
            // of the Allow card.
            findViewById<ConstraintLayout>(R.id.ll_settings).visibility = View.VISIBLE
            findViewById<NeumorphCardView>(R.id.ncvAllowAllAccess).visibility = View.GONE
            findViewById<Group>(R.id.groupPermissions).visibility = View.GONE
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            allPermissionGranted++
            addCheckTick(lblCallPermission)
            isCallPermission = true
        }
        else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
        {
            findViewById<ConstraintLayout>(R.id.ll_settings).visibility = View.VISIBLE
            findViewById<NeumorphCardView>(R.id.ncvAllowAllAccess).visibility = View.GONE
            findViewById<Group>(R.id.groupPermissions).visibility = View.GONE
        }

        if (isStoragePermissionAllowed()) {
            allPermissionGranted++
            addCheckTick(lblStoragePermission)
            isStoragePermission = true
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Here both storage permissions must need a rationale, unlike the either-one test in
            // requestForStoragePermissionIfNeeded; before Android 11, isStoragePermissionAllowed
            // may already have shown this panel.
            findViewById<ConstraintLayout>(R.id.ll_settings).visibility = View.VISIBLE
            findViewById<NeumorphCardView>(R.id.ncvAllowAllAccess).visibility = View.GONE
            findViewById<Group>(R.id.groupPermissions).visibility = View.GONE
        }

        if (isPostNotificationPermitted()) {
            isNotificationPermission = true
            allPermissionGranted++
        } else {
            // The notification row is shown only while that permission is missing.
            findViewById<Group>(R.id.groupNotificationPermission).visibility = View.VISIBLE
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                findViewById<ConstraintLayout>(R.id.ll_settings).visibility = View.VISIBLE
                findViewById<NeumorphCardView>(R.id.ncvAllowAllAccess).visibility = View.GONE
                findViewById<Group>(R.id.groupPermissions).visibility = View.GONE
            }
        }

        // Example: on Android 12 with microphone, phone state and storage granted, the count is 3,
        // plus the automatic notification grant makes 4, so the screen returns RESULT_OK with the
        // intent it was started with.
        if (allPermissionGranted == 4) {
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Besides returning the answer, before Android 11 this shows the settings panel when both
     * storage permissions need a rationale, so calling it can change the layout.
     */
    private fun isStoragePermissionAllowed(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            val readExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val writeExternalPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            if (readExternalPermission == PackageManager.PERMISSION_GRANTED && writeExternalPermission == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    findViewById<ConstraintLayout>(R.id.ll_settings).visibility = View.VISIBLE
                    findViewById<NeumorphCardView>(R.id.ncvAllowAllAccess).visibility = View.GONE
                    findViewById<Group>(R.id.groupPermissions).visibility = View.GONE
                }
                false
            }
        }
    }

}
