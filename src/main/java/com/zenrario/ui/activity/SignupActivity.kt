/*
 * Collects a full name and a username, checks them locally, then sends the username to the server
 * for an availability check whose reply CheckUserNameResponse handles. Continue, or Done on the
 * confirm-password field, starts the check.
 */
package com.zenrario.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.databinding.DataBindingUtil
import com.zenrario.R
import com.zenrario.constant.Constant
import com.zenrario.databinding.ActivitySignupBinding
import com.zenrario.retrofit_provider.AuthHeaderRetrofitService
import com.zenrario.utils.Alerts
import com.zenrario.utils.BaseActivity
import java.util.regex.Pattern
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class SignupActivity : BaseActivity() {

    private var uName: String = ""
    /**
     * Public because CheckUserNameResponse reads it and passes it on as the "name" extra.
     */
    var name: String = ""

    private fun doSignUpProcess() {
        name = binding.etFullName.text.toString()
        uName = binding.etUserName.text.toString()

        // The first failing rule wins: "ab" gives the too-small message, while "abc_de" passes the
        // length test but fails the pattern.
        val msg = when {
            name.isEmpty() -> getString(R.string.name_should_not_empty)
            uName.isEmpty() -> getString(R.string.username_should_not_be_empty)
            uName.length < 5 -> getString(R.string.too_small_username)
            !isValidUserName(uName) -> getString(R.string.invalid_username)
            else -> { checkUserName(uName, 1); return }
        }

        // Reached only on a validation failure; a passing name returns from the else branch before
        // this line.
        Alerts.AlertDialogFail(this, this, msg)
    }

    /**
     * Sends {"username": uName} as a JSON body with a new Dialog on each call; the attempt number
     * starts at 1 and comes back through CheckUserNameResponse.retryHandler for retries.
     */
    fun checkUserName(uName: String, attemptNo: Int) {
        val mainObject = JSONObject()
        mainObject.put("username", uName)
        val requestBody =
            mainObject.toString().toRequestBody(Constant.MEDIA_TYPE_JSON_UTF8)

        val dialog = Dialog(this)
        val retrofit = AuthHeaderRetrofitService.getRetrofit(this)
        AuthHeaderRetrofitService.getServerResponse(dialog, retrofit?.checkUsername(requestBody), CheckUserNameResponse(this, uName), attemptNo)
    }

    lateinit var binding: ActivitySignupBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_signup)
        initViews()
    }

    private fun initViews() {

        binding.btnBack.setOnClickListener {
            onBeforeNavigation()
            onBackPressed()
        }

        binding.btnSignIn.setOnClickListener {
            onBeforeNavigation()
            startActivity(Intent(this, EnterMobileNoActivity::class.java))
        }
        binding.btnContinue.setOnClickListener { doSignUpProcess() }

        binding.etUserConfirmPassword.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                binding.btnContinue.performClick()

                return@setOnEditorActionListener true
            }
            false
        }

    }

    private fun isValidUserName(userName: String): Boolean {
        // Allows only ASCII letters and digits; an underscore, a space or an accented letter
        // fails.
        val USERNAME_PATTERN = "^[a-zA-Z0-9]+$"

        return Pattern.compile(USERNAME_PATTERN).matcher(userName).matches()
    }
}
