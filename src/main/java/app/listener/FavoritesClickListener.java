/*
 * Callback raised when a favorites entry is tapped; it receives the view and the favorite.
 */
package app.listener;

import android.view.View;

import in.norlavia.learningappofficial.models.FavoritesModel;

public interface FavoritesClickListener {
  void onClick(View view, FavoritesModel favorites);
}
