/*
 * Callback raised when the image of a cart entry is tapped; it receives the view and its model.
 */
package app.listener;

import android.widget.ImageView;

import in.norlavia.learningappofficial.models.CartModel;

public interface CartImageListener {
  void onImageClick(ImageView image, CartModel model);
}
