/*
 * Runs a payment in a web view in three stages. First a Volley POST sends the access code and
 * order id from the launching intent to an RSA URL and keeps the reply. EncryptAndPostTask then
 * uses that reply as the key to encrypt the amount and currency off the main thread, and its
 * completion POSTs the encrypted value with other intent extras to the transaction URL. When the
 * response handler page finishes loading, injected script passes its body to PaymentHtmlBridge,
 * which opens PaymentStatusActivity with the parsed status. Failures show a toast and finish.
 */
package `in`.norlavia.learningappofficial.activities

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import app.storage.AppUtils
import app.usage.payment.PaymentConfig
import app.core.common.utils.payment.PaymentExtras
import app.usage.payment.PaymentUtils
import app.usage.payment.RsaEncryptor
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import `in`.norlavia.learningappofficial.R
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

class WebViewActivity : AppCompatActivity() {
    /**
     * Kept from onCreate so the request, the task and the final post all read the same extras.
     */
    var launchIntent: Intent? = null
        private set
    /**
     * Written in doInBackground and read in onPostExecute, which runs after it.
     */
    var encRequest: String? = null
    var serverResponse: String? = null
    /**
     * Created lazily and reused, so repeated shows from page loads never stack several dialogs.
     */
    private var loadingDialog: AlertDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        launchIntent = intent
        requestPaymentPage(launchIntent?.getStringExtra(PaymentExtras.accessCodeKey()),
                launchIntent?.getStringExtra(PaymentExtras.orderIdKey()))
    }

    override fun onDestroy() {
        // Before super: once the activity counts as destroyed, the dialog is no longer dismissed.
        dismissLoadingDialog()
        super.onDestroy()
    }

    private fun showFailureAndExit() {
        AppUtils.instance.showToast(this, "Something went wrong while processing your request.", true)
        dismissLoadingDialog()
        finish()
    }

    private fun dismissLoadingDialog() {
        // Skips the dismiss once the activity is destroyed or when nothing is showing, so any
        // callback may call it, including late network replies.
        if (!isDestroyed && loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }

    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("Please wait...")
                    .create()
        }

        if (loadingDialog != null && !loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
    }

    private fun requestPaymentPage(accessCode: String?, orderId: String?) {
        showLoadingDialog()
        val strReq = object : StringRequest(Request.Method.POST, launchIntent?.getStringExtra(PaymentExtras.rsaUrlKey()),
                Response.Listener<String> { response ->
                    dismissLoadingDialog()

                    when {
                        // An empty reply only raises an alert; the dialog is already closed and
                        // the activity stays open.
                        response == null || response == "" -> AppUtils.instance.showAlert(this@WebViewActivity, "Unable to connect to server.")
                        else -> {
                            serverResponse = response
                            when {
                                serverResponse!!.contains("!ERROR!") -> showFailureAndExit()
                                else -> EncryptAndPostTask().execute()
                            }
                        }
                    }
                },
                Response.ErrorListener {
                    it -> onRequestFailed(it)
                }) {

            override fun getParams(): Map<String, String?> {
                val params = HashMap<String, String?>()
                params[PaymentExtras.accessCodeKey()] = accessCode
                params[PaymentExtras.orderIdKey()] = orderId

                return params
            }
        }

        val socketTimeout = 30000
        // One retry allows at most two attempts, with an initial 30000 ms timeout that grows by
        // the default multiplier for the retry.
        val policy = DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        strReq.setRetryPolicy(policy)

        val requestQueue = AppUtils.getRequestQueue(this)
        requestQueue.add(strReq)

    }

    private fun onRequestFailed(error: VolleyError) {
        error.printStackTrace()
        showFailureAndExit()
    }

    /**
     * onPreExecute reads the extras and shows the dialog on the main thread, doInBackground only
     * encrypts, and onPostExecute uses encRequest to start the payment page.
     */
    private inner class EncryptAndPostTask : AsyncTask<Void, Void, Void>() {
        private var amount: String? = null
        private var currency: String? = null

        override fun doInBackground(vararg voids: Void): Void? {
            // This check is broader than the listener's: a reply containing ERROR anywhere, or an
            // empty one, leaves encRequest unset.
            if (PaymentUtils.orEmpty(serverResponse) != "" && !PaymentUtils.orEmpty(serverResponse).toString().contains("ERROR")) {
                val merData = StringBuilder()
                merData.append(PaymentUtils.buildParam(PaymentExtras.amountKey(), amount))
                        .append(PaymentUtils.buildParam(PaymentExtras.currencyKey(), currency))
                // The last character of the joined amount and currency parameters is dropped, and
                // the rest is encrypted with the server reply as key.
                encRequest = RsaEncryptor.instance.encrypt(merData.substring(0, merData.length - 1), serverResponse!!)
            }

            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            amount = launchIntent?.getStringExtra(PaymentExtras.amountKey())
            currency = launchIntent?.getStringExtra(PaymentExtras.currencyKey())


            showLoadingDialog()

        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            dismissLoadingDialog()

            val webView: WebView? = findViewById(R.id.webview_activity)

            val webSettings = webView?.settings

            webSettings?.javaScriptEnabled = true

            // When the payment page is served over HTTPS, it may not load plain HTTP content.
            webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

            // Exposed to page script as window.HTMLOUT, the name the script injected in
            // onPageFinished calls.
            webView?.addJavascriptInterface(PaymentHtmlBridge(), "HTMLOUT")


            webView?.webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    dismissLoadingDialog()

                    // Only the response handler page is read; other pages in the flow are shown
                    // without calling the bridge.
                    if (url.contains("/ccavResponseHandler.php")) {
                        view.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('body')[0].innerHTML);")
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)

                    // Page loads can start after the activity begins finishing, when a new dialog
                    // must not be shown.
                    if (!isDestroyed && !isFinishing) {
                        showLoadingDialog()
                    }
                }
            }


            try {
                // Each value is URL-encoded as UTF-8 and joined as key=value pairs with &, forming
                // the body of a form POST.
                val postData = ("" + PaymentExtras.accessCodeKey() + "=" + URLEncoder.encode(launchIntent?.getStringExtra(PaymentExtras.accessCodeKey()), "UTF-8")
                        + "&" + PaymentExtras.merchantIdKey() + "=" + URLEncoder.encode(launchIntent?.getStringExtra(PaymentExtras.merchantIdKey()), "UTF-8")
                        + "&" + PaymentExtras.orderIdKey() + "=" + URLEncoder.encode(launchIntent?.getStringExtra(PaymentExtras.orderIdKey()), "UTF-8")
                        + "&" + PaymentExtras.redirectUrlKey() + "=" + URLEncoder.encode(launchIntent?.getStringExtra(PaymentExtras.redirectUrlKey()), "UTF-8")
                        + "&" + PaymentExtras.cancelUrlKey() + "=" + URLEncoder.encode(launchIntent?.getStringExtra(PaymentExtras.cancelUrlKey()), "UTF-8")
                        + "&" + PaymentExtras.encValKey() + "=" + URLEncoder.encode(encRequest, "UTF-8"))

                webView?.postUrl(PaymentConfig.instance.getTransactionUrl(), postData.toByteArray())

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        }
    }


    /**
     * JavaScript interface that reads the transaction result from the response page
     * loaded in the web view and opens the payment status screen.
     */
    inner class PaymentHtmlBridge {
        @JavascriptInterface
        fun processHTML(html: String) {
            try {
                // The body text must be a JSON object; text that is not, or that lacks status,
                // throws JSONException and ends in showFailureAndExit.
                val transactionStatusObject = JSONObject(html)
                val transactionStatus = transactionStatusObject.getString("status")

                val paymentCompleteIntent = Intent(applicationContext, PaymentStatusActivity::class.java)
                // Order and tracking ids are passed only when trackingId is present, and orderId
                // must then exist too or getString throws.
                if (transactionStatusObject.has("trackingId")) {
                    paymentCompleteIntent.putExtra("DATA_ORDER_ID", transactionStatusObject.getString("orderId"))
                    paymentCompleteIntent.putExtra("DATA_TRACKING_ID", transactionStatusObject.getString("trackingId"))
                }
                paymentCompleteIntent.putExtra("DATA_TRANSACTION_STATUS", transactionStatus)
                startActivity(paymentCompleteIntent)
                // Finishing removes the payment page from the back stack once the status screen
                // opens.
                finish()
            } catch (e: JSONException) {
                e.printStackTrace()
                showFailureAndExit()
            }


        }
    }
}
