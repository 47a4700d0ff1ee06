/*
 * Callback raised when a subject entry's layout is tapped; it receives the view and the subject.
 */
package app.listener;

import android.view.View;

import in.norlavia.learningappofficial.models.SubjectModel;

public interface SubjectClickListener {
  void onClick(View layout, SubjectModel model);
}
