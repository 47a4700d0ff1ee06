package in.norlavia.learningappofficial.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import in.norlavia.learningappofficial.models.SubjectModel;

import java.util.List;

@Dao
public interface SubjectDao {

    @Query("SELECT COUNT(*) FROM tbl_subjects_list")
    int count();

    /**
     * Rows whose classId equals the argument, by itemOrder ascending. A null id matches nothing.
     */
    @Query("SELECT * FROM tbl_subjects_list WHERE classId = :classId ORDER BY itemOrder ASC")
    List<SubjectModel> findByParentId(String classId);

    /**
     * Plain insert (conflicts abort); dbId 0 lets SQLite assign the key.
     */
    @Insert
    void insertAll(List<SubjectModel> items);
}
