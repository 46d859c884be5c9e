/*
 * Drives the permission screen under Robolectric, with all-files access refused before each test.
 * Tests grant permissions through shadows, tap views and dialog buttons, and check which rows are
 * ticked, which panels show, which settings intents started and how the screen finishes. A grant
 * takes effect only after a pause and resume, which plays the part of returning from the system
 * prompt.
 */
package com.zenrario.ui.activity

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenrario.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val controller by lazy { Robolectric.buildActivity(PermissionActivity::class.java, Intent().putExtra("from", "test")).setup() }
    private val activity get() = controller.get()

    @Before
    fun noAllFilesAccess() {
        ShadowEnvironment.addExternalDir(File(app.filesDir, "sdcard").path)
        setAllFilesAccess(AppOpsManager.MODE_ERRORED)
    }

    private fun setAllFilesAccess(mode: Int) {
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode)
    }

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    /**
     * compoundDrawables runs left, top, right, bottom, so index 2 is the right-side drawable, the
     * tick.
     */
    private fun ticked(id: Int) = activity.findViewById<TextView>(id).compoundDrawables[2] != null

    /** Taps a button of the latest dialog, which hands the tap on through the main looper. */
    private fun tapInDialog(which: Int): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /**
     * Expects exactly one permission in the latest request, grants it, then pauses and resumes so
     * that the screen checks its permissions again.
     */
    private fun tapAllowAllAsksFor(permission: String) {
        tap(R.id.btnAllowAllAccess)
        assertEquals(permission, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(permission)
        controller.pause().resume()
    }

    @Test
    fun allowAllAsksForEachMissingPermissionInTurnThenFinishes() {
        assertFalse(ticked(R.id.lblRecordPermission) || ticked(R.id.lblCallPermission) || ticked(R.id.lblStoragePermission))
        assertEquals(View.VISIBLE, visibility(R.id.groupNotificationPermission))

        // Each tap asks only for the next missing permission, in this order: audio, phone state,
        // all-files access, notifications.
        tapAllowAllAsksFor(RECORD_AUDIO)
        assertTrue(ticked(R.id.lblRecordPermission))
        tapAllowAllAsksFor(READ_PHONE_STATE)
        assertTrue(ticked(R.id.lblCallPermission))

        // Clears earlier starts so that nextStartedActivityForResult below is the settings screen
        // opened by the dialog's positive button.
        shadowOf(activity).clearNextStartedActivities()
        tap(R.id.btnAllowAllAccess)
        tapInDialog(AlertDialog.BUTTON_POSITIVE)
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
        // All-files access is an app-op mode rather than a runtime permission, so the storage row
        // only updates on the resume that follows.
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED)
        controller.pause().resume()
        assertTrue(ticked(R.id.lblStoragePermission))
        assertFalse(activity.isFinishing)

        // This last grant completes the set, so the screen finishes with RESULT_OK and returns the
        // very intent it was started with.
        tapAllowAllAsksFor(POST_NOTIFICATIONS)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertSame(activity.intent, shadowOf(activity).resultIntent)
    }

    @Test
    fun onlyADenialSwapsToTheSettingsPanelWhichOpensAppDetails() {
        // Neither a grant, nor an empty result, nor a denial under another request code (7) may
        // show the settings panel; only code 123 with a denial does.
        activity.onRequestPermissionsResult(123, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_GRANTED))
        activity.onRequestPermissionsResult(123, arrayOf(), intArrayOf())
        activity.onRequestPermissionsResult(7, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_DENIED))
        assertEquals(View.GONE, visibility(R.id.ll_settings))

        activity.onRequestPermissionsResult(123, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_DENIED))
        assertEquals(View.VISIBLE, visibility(R.id.ll_settings))
        assertEquals(View.GONE, visibility(R.id.ncvAllowAllAccess))
        assertEquals(View.GONE, visibility(R.id.groupPermissions))

        tap(R.id.btn_openSettings)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        assertEquals("package:" + app.packageName, started.dataString)
    }

    @Test
    fun storageCancelAsksAgainUntilGranted() {
        // With the three runtime permissions granted, only all-files access is missing, so the tap
        // goes straight to the storage dialog.
        shadowOf(app).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE, POST_NOTIFICATIONS)
        tap(R.id.btnAllowAllAccess)
        // Cancelling while access is still refused raises a new dialog instead of finishing.
        val first = tapInDialog(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(ShadowDialog.getLatestDialog().let { it !== first && it.isShowing })
        assertFalse(activity.isFinishing)

        setAllFilesAccess(AppOpsManager.MODE_ALLOWED)
        // Cancelling again after access is granted lets the screen finish with RESULT_OK.
        tapInDialog(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backFinishes() {
        tap(R.id.btnBack)
        assertTrue(activity.isFinishing)
    }
}
