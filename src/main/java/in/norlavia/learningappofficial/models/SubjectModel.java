/*
 * Subject entry: BaseModel fields plus the ids of the syllabus and class it sits under, stored as
 * the syllabusId and classId columns of tbl_subjects_list.
 */
package in.norlavia.learningappofficial.models;

import java.io.Serializable;

public final class SubjectModel extends BaseModel implements Serializable {

    private String syllabusId;
    private String classId;

    public final String getClassId() {
        return this.classId;
    }

    public final String getSyllabusId() {
        return this.syllabusId;
    }

    public final void setClassId(String classId) {
        this.classId = classId;
    }

    public final void setSyllabusId(String syllabusId) {
        this.syllabusId = syllabusId;
    }
}
