/*
 * Binds each module in a list to a row showing its thumbnail, title, description, favourite icon
 * and one action button that reads as download, downloading or play. The button's state is stored
 * in the owning activity under a key derived from the module id. bind reads that state back to
 * decide what to show, and the three show*State methods write it. A module is playable only when
 * its local file exists and the file's MD5 equals the model's hash. Clicks on the button, the
 * delete icon and the favourite icon go to the listener along with the holder or image view and
 * the model.
 */
package `in`.norlavia.learningappofficial.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listener.ModuleClickListener
import app.storage.AppUtils
import app.storage.FavoritesStore
import app.storage.FileStore
import app.storage.LicenseStore
import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage
import `in`.norlavia.learningappofficial.R
import `in`.norlavia.learningappofficial.activities.ModuleDetailsActivity
import `in`.norlavia.learningappofficial.models.ModuleModel
import java.io.File
import java.util.ArrayList

/**
 * The activity serves as the per-module state store, and bind also uses its application context
 * for file lookups.
 */
class ModuleListAdapter(private val activity: ModuleDetailsActivity, private val itemInterface: ModuleClickListener, private val list: ArrayList<ModuleModel>) : RecyclerView.Adapter<ModuleListAdapter.ModuleViewHolder>() {
    inner class ModuleViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        private val layout = convertView.findViewById<LinearLayout?>(R.id.llayout_holder_modules_list_item)
        private val titleView = convertView.findViewById<TextView?>(R.id.tview_title_module_details_list_item)
        private val descrView = convertView.findViewById<TextView?>(R.id.tview_descr_module_details_list_item)
        private val downloadText = convertView.findViewById<TextView?>(R.id.tview_download_modules_list_item)
        private val thumbView = convertView.findViewById<ImageView?>(R.id.imgview_module_details_list_item)
        private val favView = convertView.findViewById<ImageView?>(R.id.imgview_favorites_modules_list_item)
        private val playView = convertView.findViewById<ImageView?>(R.id.imgview_download_modules_list_item)
        private val deleteView = convertView.findViewById<ImageView?>(R.id.imgview_delete_video_modules_list_item)

        /**
         * Drawables are resolved once when the holder is created and reused on every bind, so
         * switching states never looks resources up again.
         */
        private val notFavIcon = AppUtils.getDrawableCompat(convertView.context, R.drawable.ic_module_not_fav)
        private val favIcon = AppUtils.getDrawableCompat(convertView.context, R.drawable.ic_module_is_fav)
        private val playIcon = AppUtils.getDrawableCompat(convertView.context, R.drawable.ic_module_play)
        private val downloadIcon = AppUtils.getDrawableCompat(convertView.context, R.drawable.ic_module_download)
        private val downloadingIcon = AppUtils.getDrawableCompat(convertView.context, R.drawable.ic_module_downloading)

        /**
         * Chooses the favourite or not-favourite icon from the store on every bind and routes
         * clicks on it to the listener; favView is asserted to exist in the layout.
         */
        private fun bindFavButton(moduleViewHolder: ModuleViewHolder, model: ModuleModel) {
            if (FavoritesStore.instance.isFavorite(moduleViewHolder.layout?.context, model.id)) {
                Glide.with(moduleViewHolder.itemView.context)
                        .load(favIcon)
                        .into(moduleViewHolder.favView!!)

            } else {
                Glide.with(moduleViewHolder.itemView.context)
                        .load(notFavIcon)
                        .into(moduleViewHolder.favView!!)
            }

            moduleViewHolder.favView?.setOnClickListener {
                itemInterface.onImageClick(it as ImageView, model)
            }
        }

        /**
         * Play is the only state that shows the delete icon. Like the other two show methods, it
         * records the state in the activity so that later binds and the button click see it.
         */
        private fun showPlayState(model: ModuleModel) {
            playView?.setImageDrawable(playIcon)
            downloadText?.text = playView!!.context.resources.getString(R.string.module_action_title_play)
            // A null id falls back to key 0, and ids are reduced to their hashCode, so state is
            // tracked per hash value rather than per id string.
            activity.setModuleState(model.id?.hashCode() ?: 0, playState)
            deleteView?.visibility = View.VISIBLE
        }

        private fun showDownloadState(model: ModuleModel) {
            playView?.setImageDrawable(downloadIcon)
            downloadText?.text = playView!!.context.resources.getString(R.string.module_action_title_download)
            activity.setModuleState(model.id?.hashCode() ?: 0, downloadState)
            deleteView?.visibility = View.GONE
        }

        /**
         * This method is public, unlike the other two show methods, so code outside the holder can
         * switch a row to downloading.
         */
        fun showDownloadingState(model: ModuleModel) {
            playView?.setImageDrawable(downloadingIcon)
            downloadText?.text = playView!!.context.resources.getString(R.string.module_action_title_downloading)
            activity.setModuleState(model.id?.hashCode() ?: 0, downloadingState)
            deleteView?.visibility = View.GONE
        }

        /**
         * Returns whatever the activity has recorded for this module's key, which may be null.
         */
        private fun getUiState(model: ModuleModel) : Int? {
            return activity.getModuleState(model.id?.hashCode() ?: 0)
        }

        /**
         * Nothing is requested when either the view or the model's thumb path is null. Otherwise
         * the path becomes a Firebase Storage reference, which is loaded with the default request
         * options.
         */
        private fun loadThumbnail(view: ImageView?, model: ModuleModel?) {
            val options = AppUtils.defaultRequestOptions()
            view?.let { imageView ->
                val url = model?.getThumbPath()
                url?.let { thumbPath ->
                    val storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(thumbPath)
                    GlideHelper.with(imageView)
                        .applyDefaultRequestOptions(options)
                        .load(storageReference)
                        .into(imageView)
                }
            }
        }

        fun bind(moduleViewHolder: ModuleViewHolder, model: ModuleModel) {
            // A license lookup that throws is treated as having no license, so the row is dimmed
            // instead of the bind failing.
            var hasOnlineLicense = try {
                LicenseStore.instance.hasLicense(moduleViewHolder.layout!!.context, model)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }

            // Unlicensed modules stay in the list but are drawn at 70% opacity. The alpha is set
            // in both branches because holders are reused across rows.
            if (!hasOnlineLicense) {
                moduleViewHolder.layout?.alpha = 0.7f
            } else {
                moduleViewHolder.layout?.alpha = 1.0f
            }

            val localFileExists = FileStore.instance.fileExists(activity.applicationContext, model.id)
            // The path is resolved and asserted non-null before the existence check, so
            // getFilePath must return a path even for a module that was never downloaded.
            val localFilePath = FileStore.instance.getFilePath(activity.applicationContext, model.id)
            val localFile = File(localFilePath!!)

            Log.d("ModulesListAdapter","playicon module: ${model.title} UISTATE: ${getUiState(model)}")

            if (localFileExists) {

                // If a local file exists but the model has no remote hash, none of the state
                // methods run here and the button is left as it was.
                if (model.md5Hash !== null) {

                    // A downloaded file is playable only when its hash matches the remote one
                    val localHash = FileStore.instance.computeMd5(localFile.absolutePath)

                    Log.d("ModulesListAdapter","playicon module: ${model.title} module localHash $localHash")
                    Log.d("ModulesListAdapter","playicon module: ${model.title} model remoteHash ${model.md5Hash}")
                    Log.d("ModulesListAdapter","modelUIState ${getUiState(model)}")

                    // An exact string match of the two hashes is the only route in bind to the
                    // play state.
                    if (model.md5Hash == localHash) {
                        Log.d("ModulesListAdapter","playicon module: ${model.title} file sizes do match setting PLAY state")
                        moduleViewHolder.showPlayState(model)
                    } else {
                        // If the hashes differ while the recorded state is downloading, the row
                        // keeps the downloading look rather than offering the download again.
                        if (getUiState(model) == downloadingState) {
                            Log.d("ModulesListAdapter", "playicon module: ${model.title} download in progress")
                            moduleViewHolder.showDownloadingState(model)
                        } else {
                            Log.d("ModulesListAdapter", "playicon module: ${model.title} file exists but nothing worked set Download icon")
                            Log.d("ModulesListAdapter", "localHash: " + localHash)
                            Log.d("ModulesListAdapter", "remoteHash: " + model.md5Hash)

                            // The let block always yields Unit, so the elvis branch runs only when
                            // the activity has no index for the key. Traced: no index gives
                            // download, and a negative index leaves the button unchanged. An index
                            // of 0 or more gives download unless the recorded state is play, in
                            // which case play is kept.
                            val uiStateIndex = activity.getModuleStateIndex(model.id?.hashCode() ?: 0)
                            uiStateIndex?.let {
                                if (it < 0) return@let

                                if (activity.getModuleState(model.id?.hashCode() ?: 0) != playState) {
                                    moduleViewHolder.showDownloadState(model)
                                }
                            } ?: moduleViewHolder.showDownloadState(model)
                        }
                    }
                }
            } else {
                // With no local file, the row offers download unless a download is recorded as in
                // progress for this module.
                if (getUiState(model) != downloadingState) {
                    moduleViewHolder.showDownloadState(model)
                    moduleViewHolder.deleteView?.visibility = View.GONE
                } else {
                    moduleViewHolder.showDownloadingState(model)
                }
            }

            // Text and listeners are reset on every bind, so a recycled holder never keeps another
            // module's title or click target.
            loadThumbnail(moduleViewHolder.thumbView, model)
            moduleViewHolder.titleView?.text = model.title
            moduleViewHolder.descrView?.text = model.getDescr()
            moduleViewHolder.playView?.setOnClickListener {
                // A key with no recorded state reads as 0, which the listener treats like the
                // download state. The recorded value is passed to the listener as the index.
                val index = getUiState(model)!!
                itemInterface.onHolderClickAt(moduleViewHolder, index, model)
            }

            // Delete clicks pass the holder and model to the listener; the icon is visible only in
            // the play state.
            moduleViewHolder.deleteView?.setOnClickListener {
                itemInterface.onHolderClick(moduleViewHolder, model)
            }

            moduleViewHolder.favView?.setOnClickListener {
                itemInterface.onImageClick(it as ImageView, model)
            }

            bindFavButton(moduleViewHolder, model)
        }
    }

    override fun onBindViewHolder(moduleViewHolder: ModuleViewHolder, position: Int) {
        val model = list[position]
        // The holder is passed as both receiver and argument, so every field bind touches through
        // moduleViewHolder belongs to this same holder.
        moduleViewHolder.bind(moduleViewHolder, model)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ModuleViewHolder {
        // The row is inflated against the parent without being attached, so its layout params come
        // from the RecyclerView, which attaches it itself.
        val convertView = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_modules_list_item, viewGroup, false)
        return ModuleViewHolder(convertView)
    }

    companion object {
        // UI states of a module's action button
        private var DOWNLOAD_STATE = 1000
        private var DOWNLOADING_STATE = 1001
        private var PLAY_STATE = 1002

        val downloadState: Int
            get() = DOWNLOAD_STATE

        val downloadingState: Int
            get() = DOWNLOADING_STATE

        val playState: Int
            get() = PLAY_STATE
    }
}
