/*
 * Declares the local content database as four DAO accessors, one per content table;
 * AppDatabase_Impl supplies them, creating each DAO once on first request and returning that same
 * object afterwards.
 */
package in.norlavia.learningappofficial.room;

import androidx.room.RoomDatabase;

import in.norlavia.learningappofficial.room.dao.ClassDao;
import in.norlavia.learningappofficial.room.dao.ModuleDao;
import in.norlavia.learningappofficial.room.dao.SubjectDao;
import in.norlavia.learningappofficial.room.dao.SyllabusDao;

public abstract class AppDatabase extends RoomDatabase {

   public abstract ClassDao getClassDao();

   public abstract ModuleDao getModuleDao();

   public abstract SubjectDao getSubjectDao();

   public abstract SyllabusDao getSyllabusDao();
}
