package `in`.norlavia.learningappofficial.models

import com.google.gson.Gson
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "tbl_cart")
data class CartModel(
    @DatabaseField(generatedId = true)
    var id:Int=0,
    @DatabaseField
    var duration:Int=0,
    @DatabaseField
    var classId:String? = null,
    @DatabaseField
    var title:String?= null,
    @DatabaseField
    var thumbPath:String?= null,
    @DatabaseField
    var syllabusTitle:String?=null,
    @DatabaseField
    var price:String?=null
):Serializable
{
    // Duration is the first word before ':'; price is the text after ':' without its first character
    fun setPriceAndDuration(pricing:String)
    {
        // Throws if the text has no ':' or its first word is not an integer.
        val parts = pricing.split(":").toTypedArray()
        // For "12 months: #250", parts is ["12 months", " #250"], giving duration 12 and price "250".
        duration  = parts[0].split(" ").toTypedArray()[0].toInt()
        this.price = parts[1].trim { it <= ' ' }.substring(1)
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
