/*
 * A stateless helper object, except for one lazily built Volley queue, covering fragment
 * navigation, the app storage folder and dated log file path, connectivity checks, Glide and uCrop
 * option presets, dialogs and toasts, theme-aware colour and drawable lookup, HTML parsing and
 * Firebase Storage references. Most methods only read the passed Context and return at once.
 * getRequestQueue is the one place with shared state: it creates the queue on first use and hands
 * the same instance back afterwards. createLogFile builds its path through getAppDirectory, which
 * creates the folder if it is missing.
 */
package app.storage

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.database.DatabaseHelper
import app.fragments.ClassesListFragment
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.yalantis.ucrop.UCrop
import `in`.norlavia.learningappofficial.R
import `in`.norlavia.learningappofficial.activities.MainActivity
import `in`.norlavia.learningappofficial.activities.ModuleDetailsActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtils {
    @JvmField
    val instance = this

    fun showFragment(activity: AppCompatActivity, fragment: Fragment) {
        // The container is chosen by exact runtime class, so a subclass of either activity, or any
        // other activity, gets View.NO_ID.
        val id = when (activity.javaClass) {
            MainActivity::class.java -> {
                R.id.content_view_main
            }
            ModuleDetailsActivity::class.java -> {
                R.id.rlayout_holder_module_details_activity
            }
            else -> View.NO_ID
        }

        val manager = activity.supportFragmentManager
        val transaction = manager.beginTransaction()

        // A ClassesListFragment replaces the current one without a back-stack entry, so Back does
        // not return to what it replaced. Every other fragment is pushed, so Back restores the
        // previous one.
        if (fragment !is ClassesListFragment) {
            transaction.addToBackStack(null)
        }
        // The tag is Class.toString(), which includes a "class " prefix, so lookups with
        // findFragmentByTag must build the tag the same way.
        transaction.replace(id, fragment, fragment.javaClass.toString())
        transaction.commit()
    }

    fun createLogFile(context: Context): File {
        // The name only changes with the calendar day, so every call on the same day returns the
        // same path. The file itself is not created here.
        val currentDate = SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(Date())
        val fileName = String.format("log_%s.log", currentDate)
        return File(getAppDirectory(context), fileName)
    }

    fun getAppDirectory(context: Context): String {
        // Outside API 29 the folder sits directly under the external storage root.
        var baseDir = Environment.getExternalStorageDirectory().toString() + "/ExampleEduApp"

        // On API 29 the app-specific movies directory is used when it is available
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            baseDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.absolutePath ?: baseDir
        }

        val file = File(baseDir)
        // mkdir creates only the last path component, and its result is not checked.
        if (!file.exists()) {
            file.mkdir()
        }
        return baseDir
    }

    /**
     * The options use primary-dark for the status bar and active widgets, primary for the toolbar,
     * and white for toolbar icons and text.
     */
    fun getCropOptions(context: Context): UCrop.Options {
        val options = UCrop.Options()
        val colorPrimaryDark = getColorCompat(context, R.color.colorPrimaryDark)
        val colorPrimary = getColorCompat(context, R.color.colorPrimary)
        val colorWhite = getColorCompat(context, R.color.white)
        options.setStatusBarColor(colorPrimaryDark)
        options.setActiveWidgetColor(colorPrimaryDark)
        options.setToolbarColor(colorPrimary)
        options.setToolbarWidgetColor(colorWhite)

        return options
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // API 23 and later inspect the active network's capabilities. Older releases fall back to
        // the deprecated NetworkInfo type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            // Only Wi-Fi, cellular and Ethernet count. A network with any other transport falls
            // through to the final false.
            when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    return true
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    return true
                }
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    return true
                }
            }
        } else {
            val info = connectivityManager.activeNetworkInfo ?: return false

            // Other legacy types, such as Bluetooth, also fall through to false.
            when (info.type) {
                ConnectivityManager.TYPE_MOBILE -> return true
                ConnectivityManager.TYPE_WIFI -> return true
                ConnectivityManager.TYPE_ETHERNET -> return true
            }
        }

        return false
    }

    fun isWhatsAppInstalled(context: Context): Boolean {
        val pm = context.packageManager
        return try {
            // The only check is whether getPackageInfo throws NameNotFoundException for that
            // package name.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The load times out after 5000 ms, and Glide picks the disk-caching policy per source.
     */
    fun defaultRequestOptions(): RequestOptions {
        return RequestOptions()
            .timeout(5000)
            .placeholder(R.drawable.ic_image_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }

    /**
     * SimpleDateFormat is not thread-safe, so each call gets its own instance.
     */
    private fun newDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
    }

    fun showAlertRes(context: Context, msgId: Int) {
        val message = context.resources.getString(msgId)
        showAlert(context, message)
    }

    /**
     * Each call builds a new DatabaseHelper, and the caller must close it.
     */
    fun getDatabaseHelper(context: Context) = DatabaseHelper(context)

    /**
     * This is null until the first getRequestQueue call. The queue is built from the application
     * context, so it never holds on to an activity.
     */
    private var requestQueue: RequestQueue? = null

    /** One queue serves every server call, so its dispatcher threads are started only once. */
    @Synchronized
    fun getRequestQueue(context: Context): RequestQueue =
        requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }

    @Suppress("DEPRECATION")
    fun toHtml(msg: String): Spanned {
        // Android N and later need an explicit mode flag; LEGACY keeps block elements separated as
        // the single-argument call did.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)
        } else Html.fromHtml(msg)
    }

    /**
     * The time is in epoch milliseconds and is rendered as day, abbreviated month and year in the
     * default locale.
     */
    fun formatDate(time: Long): String = newDateFormat().format(Date(time))

    fun showAlert(context: Context, msg: String?) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)

        builder.setMessage(msg)
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton("OK", null)
        builder.show()
    }

    fun getDrawableCompat(context: Context, id: Int): Drawable {
        // The drawable is resolved against the caller's theme, so theme attributes inside it are
        // applied.
        return context.resources.getDrawable(id, context.theme)
    }

    fun showToast(context: Context?, msg: String?, isLong: Boolean) {
        val duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        // The context and message are passed through unchecked, so nullability is left to
        // Toast.makeText.
        Toast.makeText(context, msg, duration).show()
    }

    fun showToastRes(context: Context, msgId: Int, isLong: Boolean) {
        val message = context.resources.getString(msgId)
        showToast(context, message, isLong)
    }

    /**
     * Unlike defaultRequestOptions, this skips both disk and memory caches, so every load fetches
     * the image again.
     */
    fun noCacheRequestOptions(): RequestOptions {
        return RequestOptions()
            .timeout(5000)
            .placeholder(R.drawable.ic_image_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
    }

    fun getColorCompat(context: Context, id: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // From API 23 the colour is resolved against the theme, which is needed for colour
            // state resources that use theme attributes.
            context.resources.getColor(id, context.theme)
        } else {
            context.resources.getColor(id)
        }
    }

    fun getStorageReference(url: String): StorageReference {
        // The URL is resolved through the default FirebaseStorage instance.
        return FirebaseStorage.getInstance().getReferenceFromUrl(url);
    }
}
