package com.zenrario.utils

import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    /**
     * Hides the soft keyboard before leaving the screen or opening another.
     */
    fun onBeforeNavigation() {
        // When nothing has focus there is no window token, so the keyboard is left alone.
        val view = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
