/*
 * Bookmark record persisted with ORMLite in tbl_bookmarks, one column per annotated field under
 * the field's own name. Unlike the Room content models it stands alone, holding copies of an
 * item's id, title, description and order together with its class and subject ids.
 */
package in.norlavia.learningappofficial.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(
      tableName = "tbl_bookmarks"
)
public final class FavoritesModel implements Serializable {

   @DatabaseField
   private String classId;
   /**
    * ORMLite generates this key when the row is created and writes it back into the field; it is
    * the only generated column in the table.
    */
   @DatabaseField(
      generatedId = true
   )
   private int id;
   /**
    * Boxed so a bookmark can carry no order at all; the column then holds NULL.
    */
   @DatabaseField
   private Long itemOrder;
   @DatabaseField
   private String modelDescr;
   @DatabaseField
   private String modelId;
   @DatabaseField
   private String modelTitle;
   @DatabaseField
   private String subjectId;

   public final String getClassId() {
      return this.classId;
   }

   public final int getId() {
      return this.id;
   }

   public final Long getItemOrder() {
      return this.itemOrder;
   }

   public final String getModelDescr() {
      return this.modelDescr;
   }

   public final String getModelId() {
      return this.modelId;
   }

   public final String getModelTitle() {
      return this.modelTitle;
   }

   public final String getSubjectId() {
      return this.subjectId;
   }

   public final void setClassId(String classId) {
      this.classId = classId;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final void setItemOrder(Long itemOrder) {
      this.itemOrder = itemOrder;
   }

   public final void setModelDescr(String modelDescr) {
      this.modelDescr = modelDescr;
   }

   public final void setModelId(String modelId) {
      this.modelId = modelId;
   }

   public final void setModelTitle(String modelTitle) {
      this.modelTitle = modelTitle;
   }

   public final void setSubjectId(String subjectId) {
      this.subjectId = subjectId;
   }
}
