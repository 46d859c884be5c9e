/*
 * Runs the signup screen against a MockWebServer. The server's URL goes into the zenrario.server
 * property before the activity is built, so Constant.BASE_URL sends the Retrofit calls there.
 * Tests fill the fields, press Continue or the keyboard's done action, and wait on the main looper
 * for the answer. They then check the started screen, the alert text, the recorded request and how
 * many requests arrived.
 */
package com.zenrario.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zenrario.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignupActivityTest {

    private val server = MockWebServer()
    private lateinit var activity: SignupActivity

    @Before
    fun start() {
        server.start()
        // BASE_URL reads the property on each access, so this must come before setup; url("/")
        // gives the trailing slash that Retrofit's baseUrl requires.
        System.setProperty("zenrario.server", server.url("/").toString())
        activity = Robolectric.buildActivity(SignupActivity::class.java, Intent().putExtra("mobile", "9876543210")).setup().get()
    }

    @After
    fun stop() = server.shutdown()

    private fun fill(name: String, userName: String) {
        activity.binding.etFullName.setText(name)
        activity.binding.etUserName.setText(userName)
    }

    private fun fillAndContinue(name: String, userName: String) {
        fill(name, userName)
        activity.binding.btnContinue.performClick()
    }

    /** Runs the main looper until the server's answer has been handled there. */
    private fun awaitMain(done: () -> Boolean) {
        // Answers are posted to the main executor from OkHttp's threads. The loop idles the looper
        // and sleeps until done() holds or ten seconds pass, then asserts it.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    private fun latestAlert(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    private fun alertMessage() = latestAlert()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun freeUsernameContinuesToCreateMpin() {
        // Status 1 means the username is free. CreateMpinActivity must then start with mobile
        // taken from this screen's intent, plus the typed name and username.
        server.enqueue(MockResponse().setBody("""{"status": 1, "message": "Available"}"""))
        fillAndContinue("John Smith", "john1")

        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(CreateMpinActivity::class.java.name, started.component!!.className)
        assertEquals("9876543210", started.getStringExtra("mobile"))
        assertEquals("John Smith", started.getStringExtra("name"))
        assertEquals("john1", started.getStringExtra("userName"))

        // The request must reach /checkUsername with a JSON body whose username field holds the
        // typed value.
        val request = server.takeRequest()
        assertEquals("/checkUsername", request.path)
        assertTrue(request.getHeader("Content-Type")!!.startsWith("application/json"))
        assertEquals("john1", JSONObject(request.body.readUtf8()).getString("username"))
    }

    @Test
    fun localChecksShowTheFirstFailureAndSendNothing() {
        // Each case breaks one local check: an empty name, an empty username, a four-character
        // username, or one with an underscore. None may reach the server.
        val cases = listOf(
            Triple("", "john1", R.string.name_should_not_empty),
            Triple("John", "", R.string.username_should_not_be_empty),
            Triple("John", "abcd", R.string.too_small_username),
            Triple("John", "john_1", R.string.invalid_username)
        )
        for ((name, userName, message) in cases) {
            fillAndContinue(name, userName)
            assertEquals(activity.getString(message), alertMessage())
        }
        assertEquals(0, server.requestCount)
    }

    @Test
    fun takenUsernameByDoneShowsServerMessage() {
        // Status 0 puts the server's message in the alert and opens no screen; the done action on
        // the confirm field submits just as Continue does.
        server.enqueue(MockResponse().setBody("""{"status": 0, "message": "Username already taken"}"""))
        fill("John Smith", "admin1")
        activity.binding.etUserConfirmPassword.onEditorAction(EditorInfo.IME_ACTION_DONE)

        awaitMain { latestAlert() != null }
        assertEquals("Username already taken", alertMessage())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun failedCallsAreRetriedThenShowServerError() {
        // Every connection now fails, so onFailure retries at attempts 2 and 3, and only the third
        // failure reaches onResponseFailed.
        server.shutdown()
        fillAndContinue("John Smith", "john1")

        awaitMain { latestAlert() != null }
        // One progress dialog for each of the three attempts, all dismissed, then the alert.
        val progress = ShadowDialog.getShownDialogs().filter { it !is AlertDialog }
        assertEquals(3, progress.size)
        assertTrue(progress.none(Dialog::isShowing))
        assertTrue(latestAlert()!!.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun httpErrorShowsServerErrorWithoutRetry() {
        // A 500 arrives through onResponse, not onFailure, so there is no retry: one request, and
        // the message starts with response.code().
        server.enqueue(MockResponse().setResponseCode(500))
        fillAndContinue("John Smith", "john1")
        awaitMain { latestAlert() != null }
        assertTrue(alertMessage().startsWith("500"))
        assertEquals(1, server.requestCount)
    }

    @Test
    fun signInOpensMobileEntryAndBackLeaves() {
        activity.binding.btnSignIn.performClick()
        assertEquals(EnterMobileNoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.binding.btnBack.performClick()
        assertTrue(activity.isFinishing)
    }
}
