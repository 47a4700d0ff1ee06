/*
 * Collects a name, mobile number, email and two passwords, and checks them locally. Only when
 * every check passes does it show a blocking dialog and call AccountService.createUser with the
 * device's Android ID. On success the returned user data is stored in UserSession and MainActivity
 * replaces the whole task. On failure the dialog closes and the error message is shown as a toast.
 * Validation and sending each read the fields afresh through readForm.
 */
package `in`.norlavia.learningappofficial.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.account.network.AccountService
import app.storage.AppUtils
import app.storage.UserSession
import `in`.norlavia.learningappofficial.R
import java.util.Locale

class UserRegisterActivity : Activity() {

    private var nameInput: EditText? = null
    private var emailInput: EditText? = null
    private var mobileInput: EditText? = null
    private var password1Input: EditText? = null
    private var password2Input: EditText? = null
    /**
     * Built once in onCreate and not cancelable, so it stays up while the request is pending; only
     * the success and error paths close it.
     */
    private var progressDialog: AlertDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_register)

        progressDialog = AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.please_wait))
                .setCancelable(false)
                .create()

        nameInput = findViewById(R.id.edt_name_register_activity)
        mobileInput = findViewById(R.id.edt_mobile_register_activity)
        emailInput = findViewById(R.id.edt_email_register_activity)
        password1Input = findViewById(R.id.edt_password1_register_activity)
        password2Input = findViewById(R.id.edt_password2_register_activity)

        val btnCreate: Button? = findViewById(R.id.btn_create_register_activity)
        btnCreate?.setOnClickListener {
            if (validateForm()) {
                showProgressDialog()
                sendRegistrationRequest()
            }
        }
    }


    private fun onRegistrationSuccess() {
        hideProgressDialog()
        openMainActivity()
    }

    private fun openMainActivity() {
        val nextIntent = Intent(this, MainActivity::class.java)
        // Clearing the task means Back from MainActivity does not return to the registration
        // screen.
        nextIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(nextIntent)
        finish()
    }

    private fun showProgressDialog() {
        progressDialog?.show()
    }

    private fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    private fun sendRegistrationRequest() {
        val formData = readForm()
        val deviceId = UserSession.instance.getAndroidId(this)
        // The mapping step saves the user before subscribe's success callback runs, so
        // MainActivity starts with the session already stored.
        AccountService.createUser(this, formData.name!!,
                formData.mobile!!, deviceId, formData.email!!, formData.password!!)
                .map { callbackData ->
                    UserSession.instance.saveUser(applicationContext, callbackData.data)
                }.subscribe({ onRegistrationSuccess() },
                        { it -> showError(it) }
                )
    }

    private fun showError(e: Throwable) {
        e.printStackTrace()
        hideProgressDialog()
        AppUtils.instance.showToast(this, e.message, true)
    }

    private fun readForm(): FormData {
        val data = FormData()
        // Any?.toString() turns a missing view's null text into the string "null", so every field
        // is non-null and the !! reads later cannot throw.
        data.name = nameInput?.text.toString()
        data.mobile = mobileInput?.text.toString()
        // Only the email is normalised, lower-cased with the device locale; the other fields are
        // kept as typed.
        data.email = emailInput?.text.toString().toLowerCase(Locale.getDefault())
        data.password = password1Input?.text.toString()
        data.confirmPassword = password2Input?.text.toString()
        return data
    }

    private fun validateForm(): Boolean {
        val formData = readForm()
        val name = formData.name!!
        val email = formData.email!!
        val mobile = formData.mobile!!
        val password = formData.password!!
        val password2 = formData.confirmPassword!!

        // Checks run in order and stop at the first failure, so only that field gets an error: a
        // name such as "Ann" fails length < 4 and later fields are not examined.
        when {
            name.length < 4 -> nameInput?.error = resources.getString(R.string.err_name)
            !email.contains("@") ->
                emailInput?.error = resources.getString(R.string.err_email)
            mobile.length != 10 -> mobileInput?.error = getString(R.string.invalid_mobile_no)
            // Only the first password is trimmed before its length test, so "       a" (seven
            // spaces and a letter) fails here, while the same text would pass the confirmation's
            // own check.
            password.trim().length < 8 -> password1Input?.error = resources.getString(R.string.err_pwd)
            password2.length < 8 -> password2Input?.error = resources.getString(R.string.err_pwd)
            // Reached only when both passwords are at least 8 characters long; a mismatch marks
            // both fields.
            password != password2 -> {
                password1Input?.error = resources.getString(R.string.password_not_match)
                password2Input?.error = resources.getString(R.string.password_not_match)
            }
            else -> return true
        }
        return false
    }


    companion object {

        private class FormData {
            var name: String? = null
            var email: String? = null
            var mobile: String? = null
            var password: String? = null
            var confirmPassword: String? = null
        }
    }
}
