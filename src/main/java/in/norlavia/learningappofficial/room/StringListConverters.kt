/*
 * Lets Room store a list of strings as one JSON text column, converting it both ways with Gson.
 */
package `in`.norlavia.learningappofficial.room

import androidx.room.TypeConverter
import com.google.gson.Gson

class StringListConverters{

    @TypeConverter
    fun toJson(value: java.util.ArrayList<String>): String = Gson().toJson(value)

    @TypeConverter
    fun fromJson(value: String) = Gson().fromJson(value, java.util.ArrayList::class.java) as java.util.ArrayList<String>
}
