/*
 * Callbacks for taps on a class entry: on its whole layout, on its text, or on its text together
 * with the list position.
 */
package app.listener;

import android.view.View;
import android.widget.TextView;

import in.norlavia.learningappofficial.models.ClassModel;

public interface ClassClickListener {
  void onClick(View layout, ClassModel model);

  void onTextClick(TextView text, ClassModel model);

  void onTextClickAt(TextView text, ClassModel model, int position);
}
