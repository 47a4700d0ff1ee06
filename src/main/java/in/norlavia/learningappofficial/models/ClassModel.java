/*
 * Class entry: BaseModel fields plus the owning syllabus id and a list of pricing strings, kept as
 * the syllabusId and pricing columns of tbl_classes_list.
 */
package in.norlavia.learningappofficial.models;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class ClassModel extends BaseModel implements Serializable {

    private String syllabusId;
    private ArrayList<String> pricing = new ArrayList<>();

    public final ArrayList<String> getPricing() {
        return this.pricing;
    }

    public final String getSyllabusId() {
        return this.syllabusId;
    }

    public final void setPricing(ArrayList<String> pricing) {
        // Rejects null by throwing, so pricing stays non-null; it starts as an empty list.
        Intrinsics.checkParameterIsNotNull(pricing, "pricing");
        this.pricing = pricing;
    }

    public final void setSyllabusId(String syllabusId) {
        this.syllabusId = syllabusId;
    }
}
