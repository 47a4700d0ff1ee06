/*
 * Declares Room access to tbl_syllabus_list: a row count, all rows sorted by itemOrder ascending,
 * and one batch insert whose key conflicts abort.
 */
package in.norlavia.learningappofficial.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import in.norlavia.learningappofficial.models.SyllabusModel;

import java.util.List;

@Dao
public interface SyllabusDao {

    @Query("SELECT COUNT(*) FROM tbl_syllabus_list")
    int count();

    @Query("SELECT * FROM tbl_syllabus_list ORDER BY itemOrder ASC")
    List<SyllabusModel> getAll();

    /**
     * Plain insert (conflicts abort); dbId 0 lets SQLite assign the key.
     */
    @Insert
    void insertAll(List<SyllabusModel> items);
}
