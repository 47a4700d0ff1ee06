/*
 * Wraps a status and an optional user record, and builds itself from JSON text with Gson.
 */
package `in`.norlavia.learningappofficial.models.user

import com.google.gson.Gson
import java.io.Serializable

data class UserAccResponseModel(
    var status: String = "",
    var data: NewUserModel? = null,
) : Serializable {

    companion object {
        fun fromString(json: String): UserAccResponseModel {
            // Gson matches JSON keys to the fields by name.
            return Gson().fromJson(json, UserAccResponseModel::class.java)
        }

    }
}
