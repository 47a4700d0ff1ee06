package in.norlavia.learningappofficial.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import in.norlavia.learningappofficial.models.ModuleModel;

import java.util.List;

@Dao
public interface ModuleDao {

    @Query("SELECT COUNT(*) FROM tbl_modules_list")
    int count();

    /**
     * Rows whose subjectId equals the argument, by itemOrder ascending. A null id matches nothing.
     */
    @Query("SELECT * FROM tbl_modules_list WHERE subjectId = :subjectId ORDER BY itemOrder ASC")
    List<ModuleModel> findByParentId(String subjectId);

    /**
     * Plain insert (conflicts abort); dbId 0 lets SQLite assign the key.
     */
    @Insert
    void insertAll(List<ModuleModel> items);
}
