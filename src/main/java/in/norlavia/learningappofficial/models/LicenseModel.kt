/*
 * Persists a purchased class license as a row of tbl_licenses through ORMLite, with every column
 * nullable. toString and fromString round-trip the whole object through Gson JSON, so the model
 * can be passed around as text.
 */
package `in`.norlavia.learningappofficial.models

import com.google.gson.Gson
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "tbl_licenses")
data class LicenseModel(
    @DatabaseField
    var id:Int?=null,
    @DatabaseField
    var userEmail:String?=null,
    @DatabaseField
    var classId:String?=null,
    @DatabaseField
    var syllabusTitle:String?=null,
    @DatabaseField
    var classTitle:String?=null,
    @DatabaseField
    var thumbPath:String?=null,
    @DatabaseField
    var purchasedPrice:String?=null,
    @DatabaseField
    var expiryDuration:String?=null,
    @DatabaseField
    var expiryDate:String?=null
):Serializable {

    /**
     * Stores both values as given, without the splitting that CartModel applies to its pricing
     * text.
     */
    fun setPriceAndDuration(purchasedPrice: String?, expiryDuration: String?) {
        this.purchasedPrice = purchasedPrice
        this.expiryDuration = expiryDuration
    }
    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Reverses toString, with JSON keys matching the field names.
         */
        fun fromString(str: String): LicenseModel {
            return Gson().fromJson(str, LicenseModel::class.java)
        }
    }
}
