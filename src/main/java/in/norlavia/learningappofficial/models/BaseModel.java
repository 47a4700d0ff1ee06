/*
 * Holds the fields shared by the syllabus, class, subject and module models: a text id, display
 * title, description, thumbnail path, an order value and a local row number. Subclasses add their
 * own fields, and each of the four content tables in AppDatabase_Impl carries these six as
 * columns.
 */
package in.norlavia.learningappofficial.models;

import com.google.firebase.firestore.Exclude;

import java.io.Serializable;

public class BaseModel implements Serializable {

    private String id;
    private Long itemOrder;
    /**
     * Local row number matching the autoincrementing dbId primary-key column; it is independent of
     * the text id.
     */
    private int dbId;
    private String title;
    private String descr;
    private String thumbPath;

    public final int getDbId() {
        return this.dbId;
    }

    public final String getDescr() {
        return this.descr;
    }

    public final String getId() {
        return this.id;
    }

    public final Long getItemOrder() {
        return this.itemOrder;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Excluded from Firestore mapping, so the dbId property maps through getDbId and setDbId only.
     */
    @Exclude
    public final int getdbId() {
        return this.dbId;
    }

    public final void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public final void setDescr(String descr) {
        this.descr = descr;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setItemOrder(Long itemOrder) {
        this.itemOrder = itemOrder;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Exclude
    public final void setdbId(int dbId) {
        this.dbId = dbId;
    }
}
