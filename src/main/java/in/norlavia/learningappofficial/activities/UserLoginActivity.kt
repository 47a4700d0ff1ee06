/*
 * Signs a user in by chaining login, a check that binds one device to the account, and a license
 * download into a single Rx stream. The wait dialog is created once in onCreate, shown before
 * attemptLogin and hidden on every path where the stream ends. The first step stores the response
 * data in the user field. LoginObserver.onComplete reads that field to choose between opening
 * MainActivity and showing an access-denied alert. Errors go to handleLoginError, which maps the
 * two marker exceptions and IOException to their own messages. The other controls open password
 * reset, registration or MainActivity directly.
 */
package `in`.norlavia.learningappofficial.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.account.network.AccountService
import app.storage.AppUtils
import app.storage.LicenseStore
import app.storage.UserSession
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import `in`.norlavia.learningappofficial.R
import `in`.norlavia.learningappofficial.models.user.NewUserModel
import java.io.IOException
import java.util.Locale

class UserLoginActivity : AppCompatActivity() {

    private var emailField: EditText? = null
    private var passwordField: EditText? = null

    /**
     * Written in the first flatMap from the login response, before the device check, and read in
     * LoginObserver.onComplete.
     */
    private var user: NewUserModel? = null
    /**
     * Created in onCreate; hideWaitDialog dereferences it with !!, so it must exist before any
     * login result arrives.
     */
    private var waitDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        supportActionBar?.hide()

        // Prepare 'please wait' dialog
        waitDialog = AlertDialog.Builder(this)
            .setMessage(R.string.please_wait)
            .setCancelable(false)
            .create()

        emailField = findViewById(R.id.edt_email_login_activity)
        passwordField = findViewById(R.id.edt_password_login_activity)
        val loginButton: Button? = findViewById(R.id.btn_sign_in_login_activity)
        val registerButton: Button? = findViewById(R.id.btn_sign_up_login_activity)
        val demoButton: Button? = findViewById(R.id.btn_demo_login_activity)
        val forgotPasswordView: TextView? = findViewById(R.id.tview_forgot_pwd_user_login_activity)

        // Login the user and fetch account details
        loginButton?.setOnClickListener {
            // Connectivity is checked before input, so offline users see the data-connection alert
            // and no field errors.
            if (AppUtils.isNetworkAvailable(it.context)) {
                if (validateInput()) {
                    showWaitDialog()
                    attemptLogin()
                }
            } else {
                AppUtils.showAlertRes(
                    it.context,
                    R.string.data_conn_req
                )
            }
        }

        // Switch to PasswordResetActivity
        forgotPasswordView?.setOnClickListener {
            val intent = Intent(it.context, PasswordResetActivity::class.java)
            startActivity(intent)
        }

        // Switch to UserRegisterActivity
        registerButton?.setOnClickListener {
            val intent = Intent(it.context, UserRegisterActivity::class.java)
            startActivity(intent)
        }

        // Switch to MainActivity
        demoButton?.setOnClickListener {
            val intent = Intent(it.context, MainActivity::class.java)
            startActivity(intent)
            // Finishing here keeps the login screen off the back stack for demo use.
            finish()
        }
    }

    private fun validateInput(): Boolean {
        val email = emailField?.text.toString()
        val password = passwordField?.text.toString()

        // Validate Email Input
        if (email.length > 5 && email.contains("@")) {
            if (password.length >= 8)
                return true
            else
                passwordField?.error = resources.getString(R.string.err_pwd)
        } else
            emailField?.error = resources.getString(R.string.err_email)

        // Failed if reached here
        return false
    }

    /**
     * AccountService.login() will attempt a login using the given credentials
     * If credentials valid,  OKAY status will be returned
     * The current device's android id is obtained and compared with
     * the device id stored for the user
     */
    private fun attemptLogin() {
        // The same lowercased email is used for both the login call and the device id update.
        val email = emailField?.text.toString().toLowerCase(Locale.getDefault())
        val password = passwordField?.text.toString()

        AccountService.login(this, email, password)
            .flatMap { response ->
                // Assign to field
                user = response.data

                // "OKAY" always returns from one of the three device branches. "EMAIL_MISMATCH"
                // raises InvalidCredentialsException. Any other status reaches the plain Exception
                // below, which handleLoginError shows as unknown_err_msg.
                when (response.status) {
                    "OKAY" -> {
                        // Fetch the android id of current device
                        val deviceId = UserSession.getAndroidId(this)

                        // Return user data if access granted
                        when {
                            // A matching device id saves the user to the session at once and emits
                            // it downstream.
                            user?.deviceId == deviceId -> {
                                UserSession.saveUser(this, user)
                                return@flatMap Observable.just(user)
                            }
                            // The value "NEW" means no device is bound yet. The current device id
                            // is sent first and the user is saved only after that call emits; the
                            // map passes on saveUser's result, not the user.
                            user?.deviceId == "NEW" -> {
                                return@flatMap AccountService.updateDeviceId(
                                    this,
                                    email,
                                    deviceId
                                )
                                    .map { // Save the user after the device id update
                                        UserSession.saveUser(this, user)
                                    }
                            }
                            else -> {
                                // Another device is already linked to this account
                                return@flatMap Observable.error(SingleDeviceException())
                            }
                        }
                    }
                    "EMAIL_MISMATCH" -> return@flatMap Observable.error(InvalidCredentialsException())
                }

                // Will reach here if nothing was returned from the switch above
                return@flatMap Observable.error(Exception())
            }
            .flatMap {
                // The value emitted upstream is ignored; each emission starts a license fetch.
                AccountService.fetchLicenses(this)
            }
            .map { licenses -> // Save downloaded licenses in local-store
                for (license in licenses.filterNotNull()) {
                    LicenseStore.instance.save(applicationContext, license)
                }
            }
            .subscribe(LoginObserver())
    }

    private inner class LoginObserver : Observer<Any> {
        override fun onSubscribe(d: Disposable) {
        }

        /**
         * Emissions carry nothing useful; the outcome is decided only in onComplete from the user
         * field.
         */
        override fun onNext(t: Any) {
            // No impl. View should be navigated when this observable completes
        }

        override fun onError(e: Throwable) {
            handleLoginError(e)
        }

        override fun onComplete() {
            hideWaitDialog()

            if (user == null) {
                AppUtils.showAlertRes(
                    this@UserLoginActivity,
                    R.string.account_access_denied
                )
            } else {
                navigateToMain()
            }
        }

    }

    /**
     * Every IOException is reported as a license fetch failure, whichever stream step raised it.
     */
    private fun handleLoginError(e: Throwable) {
        e.printStackTrace()
        hideWaitDialog()

        when (e) {
            is SingleDeviceException -> AppUtils.showAlertRes(
                this,
                R.string.single_device_only
            )
            is InvalidCredentialsException -> AppUtils.showToast(
                this,
                getString(R.string.invalid_email_pwd), true
            )
            is IOException -> AppUtils.showToastRes(
                this, R.string.license_fetch_fail,
                true
            )
            else -> AppUtils.showAlertRes(this, R.string.unknown_err_msg)
        }
    }


    private fun navigateToMain() {
        hideWaitDialog()

        val intent = Intent(this, MainActivity::class.java).apply {
            // Clearing the task makes MainActivity the root of a fresh task, so back cannot return
            // to the login screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        startActivity(intent)
        finish()
    }

    private fun showWaitDialog() {
        waitDialog?.show()
    }

    private fun hideWaitDialog() {
        // The isShowing check skips dismissing a dialog that is not on screen.
        if (waitDialog!!.isShowing)
            waitDialog?.dismiss()
    }

    /**
     * Marker types that exist only so handleLoginError can pick a message by type.
     */
    private inner class SingleDeviceException : Exception()

    private inner class InvalidCredentialsException : Exception()
}
