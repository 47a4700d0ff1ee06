/*
 * Runs a background service that downloads a module's video from Firebase Storage into the local
 * file chosen by FileStore and reports to the caller through a ResultReceiver. onStartCommand
 * reads the receiver and model from the intent, starts the download and attaches listeners. These
 * send code 10 with byte counts on progress and code 11 with a success flag on completion. The
 * static isDownloadCancelled flag is read in onDestroy: a caller sets it before stopping the
 * service to cancel the task and delete the partial file.
 */
package `in`.norlavia.learningappofficial.misc

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import android.util.Log
import app.storage.AppUtils
import app.storage.FileStore
import com.google.firebase.storage.FileDownloadTask
import `in`.norlavia.learningappofficial.models.ModuleModel
import java.io.File

class ModuleDownloaderService : Service() {

    private var resultReceiver: ResultReceiver? = null
    private var module: ModuleModel? = null
    private var destFile: File? = null
    private var downloadTask: FileDownloadTask? = null
    /**
     * One bundle is reused for every message, so keys set by an earlier send stay in later ones.
     */
    private val resultBundle = Bundle()

    companion object {
        @JvmStatic
        var isDownloadCancelled = false

        private const val ACTION_DOWNLOAD_VIDEO = "DOWNLOAD_VIDEO"
        private const val TAG = "ModuleDownloaderService"
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        if (isDownloadCancelled) {
            val isCanceled = downloadTask!!.cancel()
            Log.d(TAG, "task cancel result: $isCanceled")

            // Deleting the destination removes the partially written file left by the cancelled
            // download.
            val isDestFileDeleted = destFile?.delete()
            Log.d(TAG, "destFile del result: $isDestFileDeleted")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        if (intent != null) {
            // Only intents with the download action do anything; each start replaces the receiver,
            // model, file and task held in the fields.
            when (intent.action!!) {
                ACTION_DOWNLOAD_VIDEO -> {

                    resultReceiver = intent.getParcelableExtra("receiver")
                    module = intent.getSerializableExtra("DATA_MODEL") as ModuleModel

                    destFile = File(FileStore.instance.getFilePath(this, module?.id)!!)
                    downloadTask = AppUtils.getStorageReference(module?.videoLink!!).getFile(destFile!!)
                    downloadTask?.addOnProgressListener { snapshot ->

                        val totalBytes = snapshot.totalByteCount
                        val bytesDownloaded = snapshot.bytesTransferred

                        resultBundle.putLong("totalBytes", totalBytes)
                        resultBundle.putLong("downloadProgress", bytesDownloaded)
                        resultBundle.putSerializable("dataModel", module)
                        resultReceiver?.send(10, resultBundle)
                    }
                    downloadTask?.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            resultBundle.putBoolean("downloadResult", true)
                            resultBundle.putSerializable("dataModel", module)
                            resultReceiver?.send(11, resultBundle)

                        } else {
                            task.exception?.let { e ->
                                // A cancelled download is not reported as a failure
                                if (!e.message!!.contains("cancelled")) {
                                    e.printStackTrace()

                                    resultBundle.putBoolean("downloadResult", false)
                                    resultBundle.putSerializable("dataModel", module)
                                    resultReceiver?.send(11, resultBundle)
                                }
                            }
                        }
                    }
                }
            }
        }

        // The service is not restarted if the system kills it, so an interrupted download is not
        // resumed.
        return START_NOT_STICKY
    }
}
