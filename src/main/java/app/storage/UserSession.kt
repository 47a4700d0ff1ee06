/*
 * Keeps the signed-in user's profile in the private "loginDetails" SharedPreferences file and
 * reads it back with fallbacks: an empty email, "Demo User" for the name, and an image path built
 * from the app folder plus an email prefix. saveUser lowercases the email and marks data as
 * migrated. clearSession wipes these preferences and every database table. Favourites are read
 * from the database, not from preferences.
 */
package app.storage

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import `in`.norlavia.learningappofficial.models.FavoritesModel
import `in`.norlavia.learningappofficial.models.user.NewUserModel
import java.sql.SQLException
import java.util.Locale

object UserSession {
    @JvmField
    val instance = this

    /**
     * The prefix is the first five characters of the stored email, so "alice.smith@..." gives
     * "alice". With no email it is ".demo".
     */
    private fun getEmailPrefix(context: Context): String {
        val email = getUserEmail(context)

        return if (email.length > 0) {
            email.substring(0, 5)
                .lowercase(Locale.getDefault())
        } else {
            ".demo"
        }
    }

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("loginDetails", Context.MODE_PRIVATE)

    fun setUserImage(context: Context, imagePath: String) {
        val editor = getPreferences(context).edit()
        editor.putString("userImage", imagePath)
        editor.apply()
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    fun getAllFavorites(context: Context): MutableList<FavoritesModel> {
        return try {
            // A SQLException is logged and turns into an empty list.
            val dao = AppUtils.getDatabaseHelper(context).favoritesDao
            dao!!.queryForAll()
        } catch (e: SQLException) {
            e.printStackTrace()
            mutableListOf()
        }
    }

    fun getUserEmail(context: Context): String {
        val email = getPreferences(context).getString("userEmail", "")!!
        // An empty or missing email returns "", which is what hasUserEmail tests.
        if (email.isNotEmpty()) {
            return email.lowercase(Locale.getDefault())
        }

        return ""
    }

    fun getUserImage(context: Context): String {
        // When no image path has been saved, the default is the app folder plus the email prefix,
        // for example ".../alice".
        val imageLocation = AppUtils.getAppDirectory(context) + "/" + getEmailPrefix(context)

        return getPreferences(context).getString("userImage", imageLocation)!!
    }

    fun getUserName(context: Context): String {
        val name = getPreferences(context).getString("userName", "")!!

        return name.ifEmpty { "Demo User" }
    }

    fun isDataMigrated(context: Context) =
        getPreferences(context).getBoolean("migratedData", false)

    fun hasUserEmail(context: Context): Boolean {
        return getUserEmail(context).isNotEmpty()
    }

    fun saveUser(context: Context, user: NewUserModel?) {
        val editor = getPreferences(context).edit()
        // A null user or null field makes putString remove that key, so later reads fall back to
        // their defaults. migratedData is still set to true.
        editor.putString("userId", user?.id)
        editor.putString("userName", user?.name)
        editor.putString("userEmail", user?.email?.lowercase(Locale.getDefault()))
        editor.putString("userMobile", user?.contact)
        editor.putBoolean("migratedData", true)
        editor.apply()
    }

    fun clearSession(context: Context) {
        val editor = getPreferences(context).edit()
        // Clearing the preferences also resets migratedData and the stored image path.
        editor.clear()
        editor.apply()

        val databaseHelper = AppUtils.getDatabaseHelper(context)
        databaseHelper.clearAllTables(context)
        // The helper is closed here because each getDatabaseHelper call creates a new one.
        databaseHelper.close()
    }
}
