/*
 * Callbacks for a module entry: an item event with a result code, a tap on its image, a tap on its
 * adapter view holder with or without the position, and download progress reported as byte counts.
 */
package app.listener;

import android.widget.ImageView;

import in.norlavia.learningappofficial.adapters.ModuleListAdapter;
import in.norlavia.learningappofficial.models.ModuleModel;

public interface ModuleClickListener {

  void onItemClick(int resultCode, ModuleModel model);
  void onImageClick(ImageView image, ModuleModel model);

  void onHolderClick(ModuleListAdapter.ModuleViewHolder holder, ModuleModel model);

  void onHolderClickAt(ModuleListAdapter.ModuleViewHolder holder, int pos, ModuleModel model);
  /**
   * total and downloaded are byte counts for the module's file.
   */
  void onProgress(long total, long downloaded, ModuleModel module);

}
