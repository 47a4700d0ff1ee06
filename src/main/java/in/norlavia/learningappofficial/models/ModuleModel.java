/*
 * Module entry: BaseModel fields plus the ids of its syllabus, class and subject, a video link, an
 * MD5 hash string and a file size. Each field has a same-named column in tbl_modules_list, the
 * widest of the four content tables at twelve columns.
 */
package in.norlavia.learningappofficial.models;

import java.io.Serializable;

public final class ModuleModel extends BaseModel implements Serializable {

    private String syllabusId;
    private String classId;
    private String subjectId;
    private String videoLink;
    /**
     * Kept as text; nothing in this class computes it or checks it against any file.
     */
    private String md5Hash;
    /**
     * Boxed, so an unknown size is null rather than 0; stored as a nullable INTEGER.
     */
    private Long fileSize;

    public final String getClassId() {
        return this.classId;
    }

    public final Long getFileSize() {
        return this.fileSize;
    }

    public final String getMd5Hash() {
        return this.md5Hash;
    }

    public final String getSubjectId() {
        return this.subjectId;
    }

    public final String getSyllabusId() {
        return this.syllabusId;
    }

    public final String getVideoLink() {
        return this.videoLink;
    }

    public final void setClassId(String classId) {
        this.classId = classId;
    }

    public final void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public final void setMd5Hash(String md5Hash) {
        this.md5Hash = md5Hash;
    }

    public final void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public final void setSyllabusId(String syllabusId) {
        this.syllabusId = syllabusId;
    }

    public final void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }
}
