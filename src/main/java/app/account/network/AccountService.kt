/*
 * Exposes account and license calls to a backend as cold RxJava Observables, one per endpoint.
 * Each public function wraps its arguments in an ObservableOnSubscribe source and has subscription
 * run on the io scheduler. Nothing is sent until a subscriber arrives, and each subscription sends
 * its own request. On subscribe, the source adds a Volley POST to the request queue from AppUtils,
 * and a request class inside that source reads the source's fields to build a JSON body. Paired
 * listener classes then turn the reply into one onNext followed by onComplete, or into onError,
 * with special 400 handling for the two license calls.
 */
package app.account.network

import android.content.Context
import android.util.Log
import app.storage.AppUtils
import app.storage.UserSession
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import `in`.norlavia.learningappofficial.R
import `in`.norlavia.learningappofficial.models.LicenseModel
import `in`.norlavia.learningappofficial.models.ServerResponse
import `in`.norlavia.learningappofficial.models.user.PasswordResetResponseModel
import `in`.norlavia.learningappofficial.models.user.UserAccResponseModel
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Holds no state of its own; every URL is the server_base_url string resource plus a fixed path
 * under /dtls.
 */
object AccountService {

    /**
     * The parameter order here (contact, deviceId, email) differs from CreateUserSource's
     * constructor order (email, contact, deviceId). The call below maps them by position, so a
     * change to either list must keep this mapping by hand. The stream emits the parsed
     * UserAccResponseModel.
     */
    fun createUser(
        context: Context,
        name: String,
        contact: String,
        deviceId: String,
        email: String,
        password: String
    ) = Observable.create(CreateUserSource(context, name, email, contact, deviceId, password))
        .subscribeOn(Schedulers.io())

    /**
     * Emits one UserAccResponseModel parsed from the login reply, or the VolleyError on failure.
     */
    fun login(context: Context, email: String, password: String): Observable<UserAccResponseModel> {
        // subscribeOn only moves the enqueue step in subscribe() onto an io thread. The listeners
        // run on whatever thread the request queue delivers results on.
        return Observable.create(LoginSource(context, email, password))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Emits the raw reply text of the device-id update without parsing it.
     */
    fun updateDeviceId(
        context: Context,
        email: String,
        deviceId: String
    ) = Observable.create(UpdateDeviceIdSource(context, email, deviceId))
        .subscribeOn(Schedulers.io())

    /**
     * The email is read from UserSession when this function is called, not when the stream is
     * subscribed. A stream built before the session changes still posts the earlier address. A 400
     * reply ends the stream with no item.
     */
    fun uploadLicenses(
        context: Context,
        data: List<LicenseModel>
    ) = Observable.create(
        UploadLicensesSource(
            context,
            UserSession.getUserEmail(context),
            data
        )
    ).subscribeOn(Schedulers.io())

    /**
     * Reads the session email at call time, as uploadLicenses does. Emits the data list from the
     * parsed reply, or completes empty on a 400.
     */
    fun fetchLicenses(context: Context) = Observable.create(
        FetchLicensesSource(context, UserSession.getUserEmail(context))
    ).subscribeOn(Schedulers.io())

    /**
     * Takes the email as an argument instead of reading it from the session, and emits the raw
     * reply text.
     */
    fun logout(context: Context, email: String) =
        Observable.create(LogoutSource(context, email)).subscribeOn(Schedulers.io())

    /**
     * A null email makes the request body fall back to the session's email, which is read only
     * when Volley builds the body.
     */
    fun resetPassword(context: Context, email: String?, newPassword: String) =
        Observable.create(ResetPasswordSource(context, email, newPassword))
            .subscribeOn(Schedulers.io())

    /**
     * Unlike the other sources, this one builds its request as an anonymous StringRequest rather
     * than a named inner class. The body and listener pattern are the same.
     */
    class FetchLicensesSource(var con: Context, var email: String) :
        ObservableOnSubscribe<List<LicenseModel>> {
        // Runs once per subscriber and only enqueues the request. It returns before any reply
        // arrives, and the listeners later terminate the emitter.
        override fun subscribe(emitter: ObservableEmitter<List<LicenseModel>>) {
            AppUtils.getRequestQueue(con)
                .apply {
                    add(
                        object : StringRequest(
                            Request.Method.POST,
                            con.getString(R.string.server_base_url) + "/dtls/getLicenses",
                            FetchLicensesSuccess(emitter),
                            FetchLicensesError(emitter)
                        ) {
                            // Volley calls this when sending. The body is {"userEmail": email},
                            // and toByteArray encodes it as UTF-8.
                            override fun getBody(): ByteArray {
                                val map: HashMap<String, String> = HashMap()
                                map["userEmail"] = email
                                return JSONObject(map.toMap()).toString().toByteArray()
                            }

                            // Overrides StringRequest's form-encoded default so the server reads
                            // the body as JSON.
                            override fun getBodyContentType(): String {
                                return "application/json"
                            }
                        }
                    )
                }
        }

        class FetchLicensesSuccess(var emitter: ObservableEmitter<List<LicenseModel>>) :
            Response.Listener<String> {
            override fun onResponse(response: String) {
                // Gson maps the whole reply into ServerResponse, and the data field of that object
                // becomes the single emitted list.
                val model = Gson().fromJson(response, ServerResponse::class.java)
                emitter.onNext(model.data)
                emitter.onComplete()
            }
        }

        class FetchLicensesError(var emitter: ObservableEmitter<List<LicenseModel>>) :
            Response.ErrorListener {
            /**
             * A null error emits nothing and leaves the stream open. Any status other than 400, or
             * a missing networkResponse such as after a timeout, goes to onError.
             */
            override fun onErrorResponse(error: VolleyError?) {
                error?.let {
                    // A 400 status ends the stream without an error
                    if (it.networkResponse != null && it.networkResponse.statusCode == 400)
                        emitter.onComplete()
                    else
                        emitter.onError(it)
                }
            }

        }
    }

    /**
     * Request body fields come from these properties at send time, not at construction time.
     */
    class ResetPasswordSource(
        var con: Context,
        var email: String?,
        var newPassword: String
    ) : ObservableOnSubscribe<PasswordResetResponseModel> {
        /**
         * Posts to /dtls/resetPwd. The reply is parsed into PasswordResetResponseModel by
         * ResetPasswordSuccess.
         */
        override fun subscribe(emitter: ObservableEmitter<PasswordResetResponseModel>) {
            AppUtils.getRequestQueue(con)
                .apply {
                    add(
                        ResetPasswordRequest(
                            emitter,
                            Request.Method.POST,
                            con.getString(R.string.server_base_url) + "/dtls/resetPwd",
                            ResetPasswordSuccess(emitter),
                            ResetPasswordError(emitter)
                        )
                    )
                }
        }

        /**
         * Emits the Gson-parsed PasswordResetResponseModel as the only item, then completes.
         */
        class ResetPasswordSuccess(var emitter: ObservableEmitter<PasswordResetResponseModel>) :
            Response.Listener<String> {
            override fun onResponse(response: String) {
                emitter.onNext(
                    Gson().fromJson(
                        response,
                        PasswordResetResponseModel::class.java
                    )
                )
                emitter.onComplete()
            }
        }

        class ResetPasswordError(var emitter: ObservableEmitter<PasswordResetResponseModel>) :
            Response.ErrorListener {
            /**
             * Logs under the tag NetworkHandler, then forwards every non-null error as onError,
             * whatever its status. A null error leaves the stream open.
             */
            override fun onErrorResponse(error: VolleyError?) {
                Log.i("NetworkHandler", "Error :$error")
                error?.let {
                    emitter.onError(it)
                }
            }
        }

        /**
         * Declared inner so that getBody can read con, email and newPassword from the enclosing
         * source.
         */
        inner class ResetPasswordRequest(
            emitter: ObservableEmitter<PasswordResetResponseModel>,
            method: Int,
            url: String,
            listener: Response.Listener<String>,
            errorlistener: Response.ErrorListener
        ) : StringRequest(method, url, listener, errorlistener) {
            /**
             * Builds {"userEmail": ..., "password": newPassword}. When email was passed as null,
             * userEmail holds whatever UserSession returns for con.
             */
            override fun getBody(): ByteArray {
                val map = HashMap<String, String>()
                email?.let {
                    map["userEmail"] = email!!
                } ?: run {
                    // Runs only when email is null, and reads the session at the moment Volley
                    // builds the body.
                    map["userEmail"] = UserSession.getUserEmail(con)
                }
                map["password"] = newPassword
                return JSONObject(map.toMap()).toString().toByteArray()
            }

            override fun getBodyContentType(): String {
                return "application/json"
            }
        }
    }

    /**
     * Source for the login POST. The password travels in the JSON body, not in the URL.
     */
    class LoginSource(var con: Context, var email: String, var password: String) :
        ObservableOnSubscribe<UserAccResponseModel> {
        override fun subscribe(emitter: ObservableEmitter<UserAccResponseModel>) {

            AppUtils.getRequestQueue(con)
                .apply {
                    add(
                        LoginRequest(
                            emitter,
                            Request.Method.POST,
                            con.getString(R.string.server_base_url) + "/dtls/login",
                            LoginSuccess(emitter),
                            LoginError(emitter)
                        )
                    )
                }
        }

        /**
         * Parsing is left to UserAccResponseModel.fromString, and its result is emitted as is
         * before completion.
         */
        class LoginSuccess(var emitter: ObservableEmitter<UserAccResponseModel>) :
            Response.Listener<String> {
            override fun onResponse(response: String) {
                val model = UserAccResponseModel.fromString(response)
                emitter.onNext(model)
                emitter.onComplete()
            }
        }

        /**
         * Logs the error, then turns any non-null error into onError. A null error emits nothing.
         */
        class LoginError(var emitter: ObservableEmitter<UserAccResponseModel>) :
            Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                Log.i("NetworkHandler", "Error :$error")
                error?.let {
                    emitter.onError(it)
                }
            }
        }

        /**
         * Declared inner so that getBody can read email and password from LoginSource.
         */
        inner class LoginRequest(
            emitter: ObservableEmitter<UserAccResponseModel>,
            method: Int,
            url: String,
            listener: Response.Listener<String>,
            errorlistener: Response.ErrorListener
        ) : StringRequest(method, url, listener, errorlistener) {
            /**
             * Body is {"userEmail": email, "password": password}. JSONObject escapes quotes and
             * control characters in either value when it builds the text.
             */
            override fun getBody(): ByteArray {
                val map = HashMap<String, String>()
                map["userEmail"] = email
                map["password"] = password
                val json = JSONObject(map.toMap())
                return json.toString().toByteArray()
            }

            override fun getBodyContentType(): String = "application/json"
        }
    }

    /**
     * The server's logout reply is passed downstream as plain text without parsing.
     */
    class LogoutSource(var con: Context, var email: String) : ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            AppUtils.getRequestQueue(con)
                .apply {
                    add(
                        LogoutRequest(
                            emitter,
                            Request.Method.POST,
                            con.getString(R.string.server_base_url) + "/dtls/logout",
                            LogoutSuccess(emitter),
                            LogoutError(emitter)
                        )
                    )
                }
        }

        /**
         * Emits the raw reply string, then completes.
         */
        class LogoutSuccess(var emitter: ObservableEmitter<String>) : Response.Listener<String> {
            override fun onResponse(response: String) {
                emitter.onNext(response)
                emitter.onComplete()
            }
        }

        /**
         * Logs the error, then forwards any non-null error as onError.
         */
        class LogoutError(var emitter: ObservableEmitter<String>) : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                Log.i("NetworkHandler", "Error :$error")
                error?.let {
                    emitter.onError(it)
                }
            }
        }

        /**
         * Declared inner so that getBody can read email from LogoutSource.
         */
        inner class LogoutRequest(
            emitter: ObservableEmitter<String>,
            method: Int,
            url: String,
            listener: Response.Listener<String>,
            errorlistener: Response.ErrorListener
        ) : StringRequest(method, url, listener, errorlistener) {
            /**
             * Body is {"userEmail": email} and nothing else.
             */
            override fun getBody(): ByteArray {
                val map = HashMap<String, String>()
                map["userEmail"] = email
                return JSONObject(map.toMap()).toString().toByteArray()
            }

            override fun getBodyContentType(): String = "application/json"
        }
    }

    /**
     * Posts to /dtls/updateDevId. Both values are captured when updateDeviceId is called.
     */
    class UpdateDeviceIdSource(var con: Context, var email: String, var deviceId: String) :
        ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            AppUtils.getRequestQueue(con)
                .apply {
                    add(
                        UpdateDeviceIdRequest(
                            emitter,
                            Request.Method.POST,
                            con.getString(R.string.server_base_url) + "/dtls/updateDevId",
                            UpdateDeviceIdSuccess(emitter),
                            UpdateDeviceIdError(emitter)
                        )
                    )
                }
        }

        /**
         * Emits the raw reply text, then completes.
         */
        class UpdateDeviceIdSuccess(var emitter: ObservableEmitter<String>) :
            Response.Listener<String> {
            override fun onResponse(response: String) {
                emitter.onNext(response)
                emitter.onComplete()
            }
        }

        /**
         * Logs the error, then forwards any non-null error as onError. A null error leaves the
         * stream open.
         */
        class UpdateDeviceIdError(var emitter: ObservableEmitter<String>) :
            Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                Log.i("NetworkHandler", "Error :$error")
                error?.let {
                    emitter.onError(it)
                }
            }
        }

        /**
         * Declared inner so that getBody can read email and deviceId from the source.
         */
        inner class UpdateDeviceIdRequest(
            emitter: ObservableEmitter<String>,
            method: Int,
            url: String,
            listener: Response.Listener<String>,
            errorlistener: Response.ErrorListener
        ) : StringRequest(method, url, listener, errorlistener) {
            /**
             * Body is {"userEmail": email, "deviceId": deviceId}.
             */
            override fun getBody(): ByteArray {
                val map = HashMap<String, String>()
                map["userEmail"] = email
                map["deviceId"] = deviceId
                return JSONObject(map.toMap()).toString().toByteArray()
            }

            override fun getBodyContentType(): String = "application/json"
        }
    }

    /**
     * The list is captured when uploadLicenses is called. Later changes to a mutable list behind
     * it would still show up when Volley builds the body.
     */
    class UploadLicensesSource
    constructor(
        var con: Context,
        var email: String,
        var data: List<LicenseModel>
    ) : ObservableOnSubscribe<String> {
        // Posts to /dtls/uploadLicenses. Success emits the reply text, and a 400 completes empty.
        override fun subscribe(emitter: ObservableEmitter<String>) {
            AppUtils.getRequestQueue(con)
                .apply {
                    add(
                        UploadLicensesRequest(
                            emitter,
                            Request.Method.POST,
                            con.getString(R.string.server_base_url) + "/dtls/uploadLicenses",
                            UploadLicensesSuccess(emitter),
                            UploadLicensesError(emitter)
                        )
                    )
                }
        }

        // Emits the raw reply text, then completes.
        class UploadLicensesSuccess(var emitter: ObservableEmitter<String>) :
            Response.Listener<String> {
            override fun onResponse(response: String) {
                emitter.onNext(response)
                emitter.onComplete()
            }
        }

        class UploadLicensesError(var emitter: ObservableEmitter<String>) :
            Response.ErrorListener {
            /**
             * A null error emits nothing, so the stream stays open.
             */
            override fun onErrorResponse(error: VolleyError?) {
                error?.let {
                    // With no networkResponse, as after a timeout or with no connection, onError
                    // fires. The onComplete that follows has no effect, because a create emitter
                    // ignores events after a terminal one.
                    if (error.networkResponse == null) {
                        emitter.onError(error)
                        emitter.onComplete()
                    } else {
                        // A 400 skips onError, so the onComplete below ends the stream normally
                        // with no item. Any other status errors, and the following onComplete is
                        // then ignored.
                        if (error.networkResponse.statusCode != 400)
                            emitter.onError(error)
                        emitter.onComplete()
                    }
                }
            }

        }

        inner class UploadLicensesRequest(
            emitter: ObservableEmitter<String>,
            method: Int,
            url: String,
            listener: Response.Listener<String>,
            errorlistener: Response.ErrorListener
        ) : StringRequest(method, url, listener, errorlistener) {
            override fun getBody(): ByteArray {
                val map = HashMap<String, String>()
                map["userEmail"] = email
                // The list goes in as its toString() text, so "data" is one JSON string rather
                // than a JSON array. Its content depends on LicenseModel.toString; a two-element
                // list becomes text shaped like "[first, second]".
                map["data"] = data.toString()
                return JSONObject(map.toMap()).toString().toByteArray()
            }

            override fun getBodyContentType(): String = "application/json"
        }
    }

    /**
     * Source for sign-up. All five fields go into the request body.
     */
    class CreateUserSource(
        var con: Context,
        var name: String,
        var email: String,
        var contact: String,
        var deviceId: String,
        var password: String
    ) : ObservableOnSubscribe<UserAccResponseModel> {
        /**
         * Posts to /dtls/createUser. The reply is parsed the same way as in login.
         */
        override fun subscribe(emitter: ObservableEmitter<UserAccResponseModel>) {
            AppUtils.getRequestQueue(con)
                .apply {
                    add(
                        CreateUserRequest(
                            emitter,
                            Request.Method.POST,
                            con.getString(R.string.server_base_url) + "/dtls/createUser",
                            CreateUserSuccess(emitter),
                            CreateUserError(emitter)
                        )
                    )
                }
        }

        /**
         * Delegates parsing to UserAccResponseModel.fromString and emits the result as the only
         * item.
         */
        class CreateUserSuccess(var emitter: ObservableEmitter<UserAccResponseModel>) :
            Response.Listener<String> {
            override fun onResponse(response: String) {
                val model = UserAccResponseModel.fromString(response)
                emitter.onNext(model)
                emitter.onComplete()
            }
        }

        /**
         * Logs the error, then forwards any non-null error as onError whatever its status. No 400
         * special case applies here.
         */
        class CreateUserError(var emitter: ObservableEmitter<UserAccResponseModel>) :
            Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                Log.i("NetworkHandler", "Error :$error")
                error?.let {
                    emitter.onError(it)
                }
            }
        }

        /**
         * Declared inner so that getBody can read the five account fields from CreateUserSource.
         */
        inner class CreateUserRequest(
            emitter: ObservableEmitter<UserAccResponseModel>,
            method: Int,
            url: String,
            listener: Response.Listener<String>,
            errorlistener: Response.ErrorListener
        ) : StringRequest(method, url, listener, errorlistener) {
            /**
             * Body has the keys name, userEmail, contact, deviceId and password. Each key holds
             * the corresponding property as a JSON string, encoded as UTF-8.
             */
            override fun getBody(): ByteArray {
                val map = HashMap<String, String>()
                map["name"] = name
                map["userEmail"] = email
                map["contact"] = contact
                map["deviceId"] = deviceId
                map["password"] = password
                return JSONObject(map.toMap()).toString().toByteArray()
            }

            override fun getBodyContentType(): String = "application/json"
        }
    }

}
