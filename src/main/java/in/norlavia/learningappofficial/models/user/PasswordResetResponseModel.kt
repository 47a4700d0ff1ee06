/*
 * Carries the status of a password reset, which is null until set.
 */
package `in`.norlavia.learningappofficial.models.user

import java.io.Serializable

data class PasswordResetResponseModel(
    var status: String? = null
) : Serializable
