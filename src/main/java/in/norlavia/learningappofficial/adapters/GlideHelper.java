/*
 * Casts the request manager that Glide returns for the view to AppRequestManager. The call throws
 * ClassCastException if Glide supplies a different manager type.
 */
package in.norlavia.learningappofficial.adapters;

import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    public static AppRequestManager with(View view) {
        return (AppRequestManager) Glide.with(view);
    }

}
