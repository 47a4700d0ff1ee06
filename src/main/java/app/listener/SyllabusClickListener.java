/*
 * Callback raised when a syllabus entry's layout is tapped; it receives the view and the syllabus.
 */
package app.listener;

import android.view.View;

import in.norlavia.learningappofficial.models.SyllabusModel;

public interface SyllabusClickListener {
  void onClick(View layout, SyllabusModel model);
}
