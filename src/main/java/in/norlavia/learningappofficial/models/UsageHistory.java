/*
 * Usage-history row persisted with ORMLite in tbl_usage_history: a device id, a date as text, the
 * syllabus, class, subject and module ids, and the subject and module titles. getTitle and
 * setTitle are a second name for the module title, so code written against a title property reads
 * and writes the same field as the module-title accessors.
 */
package in.norlavia.learningappofficial.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(
      tableName = "tbl_usage_history"
)
public final class UsageHistory implements Serializable {

   @DatabaseField
   private String classId;
   /**
    * Kept as plain text in whatever format the caller stores, so ordering rows by this column
    * sorts by string, not by time.
    */
   @DatabaseField
   private String date;
   @DatabaseField
   private String deviceId;
   /**
    * Not a generated key, unlike the bookmark table's id: the row stores whatever setId assigned,
    * 0 if it was never set.
    */
   @DatabaseField
   private int id;
   @DatabaseField
   private String moduleId;
   @DatabaseField
   private String moduleTitle;
   @DatabaseField
   private String subjectId;
   @DatabaseField
   private String subjectTitle;
   @DatabaseField
   private String syllabusId;


   public final String getClassId() {
      return this.classId;
   }

   public final String getDate() {
      return this.date;
   }

   public final String getDeviceId() {
      return this.deviceId;
   }

   public final int getId() {
      return this.id;
   }

   public final String getModuleId() {
      return this.moduleId;
   }

   public final String getModuleTitle() {
      return this.moduleTitle;
   }

   public final String getSubjectId() {
      return this.subjectId;
   }

   public final String getSubjectTitle() {
      return this.subjectTitle;
   }

   public final String getSyllabusId() {
      return this.syllabusId;
   }

   // Alias of the module title
   public final String getTitle() {
      return this.moduleTitle;
   }

   public final void setClassId(String classId) {
      this.classId = classId;
   }

   public final void setDate(String date) {
      this.date = date;
   }

   public final void setDeviceId(String deviceId) {
      this.deviceId = deviceId;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final void setModuleId(String moduleId) {
      this.moduleId = moduleId;
   }

   public final void setModuleTitle(String moduleTitle) {
      this.moduleTitle = moduleTitle;
   }

   public final void setSubjectId(String subjectId) {
      this.subjectId = subjectId;
   }

   public final void setSubjectTitle(String subjectTitle) {
      this.subjectTitle = subjectTitle;
   }

   public final void setSyllabusId(String syllabusId) {
      this.syllabusId = syllabusId;
   }

   /**
    * Writes the same field as setModuleTitle, so whichever of the two runs last decides the stored
    * title.
    */
   public final void setTitle(String moduleTitle) {
      this.moduleTitle = moduleTitle;
   }
}
