package in.norlavia.learningappofficial.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import in.norlavia.learningappofficial.models.ClassModel;

import java.util.List;

@Dao
public interface ClassDao {

    @Query("SELECT COUNT(*) FROM tbl_classes_list")
    int count();

    /**
     * Rows whose syllabusId equals the argument, by itemOrder ascending. A null id matches nothing.
     */
    @Query("SELECT * FROM tbl_classes_list WHERE syllabusId = :syllabusId ORDER BY itemOrder ASC")
    List<ClassModel> findByParentId(String syllabusId);

    /**
     * Plain insert (conflicts abort); dbId 0 lets SQLite assign the key.
     */
    @Insert
    void insertAll(List<ClassModel> items);
}
