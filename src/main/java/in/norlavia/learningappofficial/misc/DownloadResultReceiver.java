/*
 * Turns results sent through a ResultReceiver into ModuleClickListener calls. Code 10 carries
 * progress, and its total bytes, bytes so far and module model go to onProgress. Code 11 carries
 * the final outcome, which goes to onItemClick with successCode 20 or failureCode 21. The
 * companion exposes those two codes so listeners can compare against them. Other codes are
 * ignored.
 */
package in.norlavia.learningappofficial.misc;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import app.listener.ModuleClickListener;

import in.norlavia.learningappofficial.models.ModuleModel;

public final class DownloadResultReceiver extends ResultReceiver {
  /**
   * Gives static access to the two outcome codes through getters.
   */
  public static final DownloadResultReceiver.DownloadResultReceiverCompanion companion = new DownloadResultReceiver.DownloadResultReceiverCompanion();
  private static int successCode = 20;
  private static int failureCode = 21;
  private final ModuleClickListener listener;

  @Override
  protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      if(resultCode == 10) {
          Long broadcastTotalBytes = null;
          Object value;
          if(resultData != null) {
            // Bundle.getLong returns 0 for a missing key, so absent byte counts arrive as 0. Only
            // a null bundle leaves these values null.
            value = resultData.getLong("totalBytes");
          } else {
            value = null;
          }
          broadcastTotalBytes = (Long)value;
          Long broadcastDownloadProgress = null;
          if(resultData != null) {
            value = resultData.getLong("downloadProgress");
          } else {
            value = null;
          }
          broadcastDownloadProgress = (Long)value;
          ModuleModel tempModel = null;
          if(resultData != null) {
            // getSerializable returns null for a missing key, and the cast below throws
            // ClassCastException if the value is not a ModuleModel.
            value = resultData.getSerializable("dataModel");
          } else {
            value = null;
          }
          tempModel = (ModuleModel)value;
          ModuleClickListener progressListener = this.listener;
          // With no listener, progress is dropped. With a listener, a null bundle or a missing
          // model throws here.
          if(progressListener != null) {
            if(broadcastTotalBytes == null) throw new NullPointerException();
            if(broadcastDownloadProgress == null) throw new NullPointerException();
            if(tempModel == null) throw new NullPointerException();
            progressListener.onProgress(broadcastTotalBytes.longValue(), broadcastDownloadProgress.longValue(), tempModel);
          }
      } else if(resultCode == 11) {
          // A code 11 without a bundle throws even when there is no listener.
          if(resultData == null) throw new NullPointerException();
          // A missing flag reads as false, so the result is reported with failureCode 21.
          boolean downloadResult = resultData.getBoolean("downloadResult");
          ModuleModel tempModel = (ModuleModel)resultData.getSerializable("dataModel");
          if(downloadResult) {
              ModuleClickListener successListener = this.listener;
              if(successListener != null) {
                  int code = successCode;
                  if(tempModel == null) throw new NullPointerException();
                  successListener.onItemClick(code, tempModel);
              }
          } else {
              ModuleClickListener failureListener = this.listener;
              if(failureListener != null) {
                  int code = failureCode;
                  if(tempModel == null) throw new NullPointerException();
                  failureListener.onItemClick(code, tempModel);
              }
          }
      }

  }

  public DownloadResultReceiver(Handler handler, ModuleClickListener listener) {
      super(handler);
      this.listener = listener;
    }

  public static final class DownloadResultReceiverCompanion {
    public final int getSuccessCode() {
      return DownloadResultReceiver.successCode;
    }

    public final int getFailureCode() {
      return DownloadResultReceiver.failureCode;
    }

    private DownloadResultReceiverCompanion() {
    }
  }
}
