/*
 * Pairs a status string with a list of LicenseModel items.
 */
package in.norlavia.learningappofficial.models;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ServerResponse {
   private String status;
   /**
    * Starts as an empty list and setData rejects null, so getData never returns null.
    */
   private List<LicenseModel> data = CollectionsKt.emptyList();

   public final List<LicenseModel> getData() {
      return this.data;
   }

   public final String getStatus() {
      return this.status;
   }

   public final void setData(List<LicenseModel> data) {
      Intrinsics.checkParameterIsNotNull(data, "<set-?>");
      this.data = data;
   }

   public final void setStatus(String status) {
      this.status = status;
   }
}
