/*
 * Holds one user's id, name, email, contact and device id, all defaulting to empty strings.
 */
package `in`.norlavia.learningappofficial.models.user

import java.io.Serializable

data class NewUserModel(
    var id: String = "",
    var name: String = "",
    var email: String = "",
    var contact: String = "",
    var deviceId: String = "",
) : Serializable
