/*
 * Looks up the signup layout's views by id once, while the binding is constructed, and keeps them
 * as fields. The binding has no variables, so each data-binding hook reports nothing changed or
 * pending, and setVariable accepts nothing.
 */
package com.zenrario.databinding

import android.view.View
import android.widget.EditText
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.google.android.material.button.MaterialButton
import com.zenrario.R

/**
 * The binding that the data-binding compiler would generate from activity_signup: one field for
 * each view with an id, and no variables.
 */
class ActivitySignupBinding(root: View) : ViewDataBinding(null as DataBindingComponent?, root, 0) {
    /**
     * These lookups run in the constructor, so the root must hold every id below with the declared
     * view type, or construction throws.
     */
    val etFullName: EditText = root.findViewById(R.id.etFullName)
    val etUserName: EditText = root.findViewById(R.id.etUserName)
    val etUserConfirmPassword: EditText = root.findViewById(R.id.etUserConfirmPassword)
    val btnContinue: MaterialButton = root.findViewById(R.id.btnContinue)
    val btnSignIn: MaterialButton = root.findViewById(R.id.btnSignIn)
    val btnBack: MaterialButton = root.findViewById(R.id.btnBack)

    /**
     * Returning false means no observed change ever triggers a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}
