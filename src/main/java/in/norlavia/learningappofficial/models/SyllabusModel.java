/*
 * Syllabus entry: BaseModel fields plus one classes string, stored as the classes TEXT column of
 * tbl_syllabus_list.
 */
package in.norlavia.learningappofficial.models;

import java.io.Serializable;

public final class SyllabusModel extends BaseModel implements Serializable {

    private String classes;

    public final String getClasses() {
        return this.classes;
    }

    public final void setClasses(String classes) {
        this.classes = classes;
    }

}
