/*
 * Handles the server's reply to a username check: status 0 shows the server's message as a
 * warning, and any other status opens CreateMpinActivity with the entered name and username.
 * Unparseable bodies and failed calls end in a server-error alert, and a retry re-runs
 * SignupActivity.checkUserName for the same username.
 */
package com.zenrario.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.zenrario.retrofit_provider.WebResponse
import com.zenrario.utils.Alerts
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

class CheckUserNameResponse(
    private val signupActivity: SignupActivity,
    private val userName: String
) :
    WebResponse(signupActivity) {
    override fun onResponseSuccess(result: Response<*>?) {
        val responseBody = result?.body() as ResponseBody
        val jsonObject: JSONObject
        var status = 0
        try {
            val response = responseBody.string()
            jsonObject = JSONObject(response)
            Log.e("OnResponse", jsonObject.toString())
            // A body that is not JSON or lacks an integer "status" is shown as a server error.
            status = jsonObject.getInt("status")

        } catch (e: Exception) {
            e.printStackTrace()
            onResponseFailed(e.message)
            return
        }

        try {
            // Any non-zero status counts as the name being free, not only 1.
            if (status == 0) {
                // If "message" is missing, the catch below only logs it, and the user sees no
                // dialog.
                val message = jsonObject.getString("message")
                Alerts.AlertDialogWarning(signupActivity, message)
            } else {

                // The signup screen's own extras are forwarded together with the two new keys.
                var extras = signupActivity.intent.extras
                if (extras == null) extras = Bundle()
                extras.putString("name", signupActivity.name)
                extras.putString("userName", userName)

                signupActivity.startActivity(Intent(signupActivity, CreateMpinActivity::class.java).putExtras(extras))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResponseFailed(error: String?) {
        Alerts.serverError(signupActivity, error.toString()) { }
    }

    override fun retryHandler(attemptNo: Int) {
        signupActivity.checkUserName(userName, attemptNo)
    }
}
