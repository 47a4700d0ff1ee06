/*
 * Lets a user set a new password, using the email stored in the session when there is one and a
 * typed email otherwise. onCreate reads that email, sets the showEmailInput flag and wires the
 * reset button. updateViewVisibility uses the flag to show either the read-only email label or the
 * email input. On click, validatePasswords must pass before AccountService.resetPassword is
 * called, and its result goes to a fresh ResetObserver. The observer covers the request with a
 * non-cancelable wait dialog and turns the response status into an alert.
 */
package `in`.norlavia.learningappofficial.activities

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.account.network.AccountService
import app.storage.AppUtils
import app.storage.UserSession
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import `in`.norlavia.learningappofficial.R
import `in`.norlavia.learningappofficial.models.user.PasswordResetResponseModel
import java.util.Locale

class PasswordResetActivity : AppCompatActivity() {

    private var emailField: EditText? = null
    private var newPasswordField: EditText? = null
    private var confirmPasswordField: EditText? = null
    /**
     * Set only in onCreate: true when the session holds no email, so the user must type one and
     * the click handler sends that typed value.
     */
    private var showEmailInput = false

    private var emailInfoView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset)

        emailInfoView = findViewById(R.id.tview_email_reset_pwd_activity)
        emailField = findViewById(R.id.edt_email_reset_pwd_activity)
        newPasswordField = findViewById(R.id.edt_pwd1_reset_pwd_activity)
        confirmPasswordField = findViewById(R.id.edt_pwd2_reset_pwd_activity)
        val resetButton: Button? = findViewById(R.id.btn_reset_pwd_activity)

        val email = UserSession.getUserEmail(this)

        // An empty stored email selects the input field. A non-empty one is shown bold in the
        // label and is not sent, because the request passes null for the email.
        if (email.isNotEmpty()) {
            emailInfoView?.text = AppUtils.toHtml("<b>Email address: </b> $email")
            showEmailInput = false
        } else {
            showEmailInput = true
        }

        resetButton?.setOnClickListener {
            if (validatePasswords()) {
                // If email input is visible then filled by user
                if (showEmailInput) {
                    // The typed email is lowercased with the device's default locale before it is
                    // sent.
                    AccountService.resetPassword(
                        it.context, this.emailField?.text.toString().toLowerCase(Locale.getDefault()),
                        this.newPasswordField?.text.toString()
                    )
                        .subscribe(
                            ResetObserver(it.context)
                        )
                } else {
                    // Else email not given
                    AccountService.resetPassword(
                        it.context, null,
                        this.newPasswordField?.text.toString()
                    )
                        .subscribe(
                            ResetObserver(it.context)
                        )
                }
            }
        }

        // Update view visibility based on availability of user email
        updateViewVisibility()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's home arrow behaves like the back button; any other item falls through
        // to the default handling.
        when (item.itemId) {
            // When back button pressed
            android.R.id.home -> {
                super.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs at the end of onCreate because it needs both the looked-up views and the
     * already-decided showEmailInput flag.
     */
    private fun updateViewVisibility() {
        if (showEmailInput) {
            emailInfoView?.visibility = View.GONE
            emailField?.visibility = View.VISIBLE
        } else {
            emailInfoView?.visibility = View.VISIBLE
            emailField?.visibility = View.GONE
        }
    }

    private fun validatePasswords(): Boolean {
        val password1 = newPasswordField?.text.toString()
        val password2 = confirmPasswordField?.text.toString()

        // Equality is checked first, so a short pair that differs gets the mismatch message rather
        // than err_pwd. For an equal pair, "abcd1234" (8 chars) passes and "abcd123" (7) fails.
        if (password1 == password2) {
            if (password1.length < 8 || password2.length < 8) {
                AppUtils.showAlertRes(this, R.string.err_pwd)
                return false
            }
        } else {
            AppUtils.showAlert(
                this,
                "The given passwords do not match. Please try again."
            )

            return false
        }

        // All conditions passed
        return true
    }

    /**
     * Built anew on each click with the clicked view's context, which is used for the dialog and
     * the messages. Each request therefore gets its own progress dialog.
     */
    private inner class ResetObserver(private val context: Context) :
        Observer<PasswordResetResponseModel> {

        private var progressDialog: AlertDialog? = null

        override fun onSubscribe(d: Disposable) {
            progressDialog = AlertDialog.Builder(context).run {
                setMessage("Please wait...")
                setCancelable(false)
                create()
            }

            // Display progress dialog
            progressDialog?.show()
        }

        override fun onNext(response: PasswordResetResponseModel) {
            // Dismiss dialog once data received
            progressDialog?.dismiss()

            // Only the literal statuses "OKAY" and "EMAIL_MISMATCH" get specific text; any other
            // value shows the generic unknown-response message.
            val message = when (response.status) {
                "OKAY" -> "Password reset completed successfully."
                "EMAIL_MISMATCH" -> "Unable to locate user account for specified email address."
                else -> "Unknown server response was received."
            }

            AppUtils.showAlert(context, message)
        }

        /**
         * Failures show a toast rather than an alert, after the dialog is dismissed.
         */
        override fun onError(e: Throwable) {
            progressDialog?.dismiss()
            e.printStackTrace()
            AppUtils.showToast(context, "Something went wrong processing your request.", true)
        }

        override fun onComplete() {
        }

    }
}
