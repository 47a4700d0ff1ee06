/*
 * Shows one row per LicenseModel with a thumbnail, the class title, the syllabus title and a
 * formatted expiry date. onCreateViewHolder inflates the row, and the holder looks up its views
 * once. onBindViewHolder passes the model at each position to the holder's bind method, which
 * fills the row. The thumbnail comes from a Firebase Storage reference built from the model's path
 * and is loaded through a Glide request with shared default options. Any null field or failure in
 * bind is caught and printed, so the row keeps whatever it already showed for the steps not yet
 * done.
 */
package in.norlavia.learningappofficial.adapters;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.storage.AppUtils;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.models.LicenseModel;

import java.util.ArrayList;

/**
 * [LicenseModel] List adapter
 * */
public final class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {
  private final ArrayList<LicenseModel> licenses;
    public SubscriptionAdapter(ArrayList<LicenseModel> licenses) {
      super();
      this.licenses = licenses;
    }

    @Override
    public void onBindViewHolder(SubscriptionAdapter.SubscriptionViewHolder subscriptionViewHolder, final int position) {
        // Unlike a holder-based lookup, this uses the position parameter directly as the list
        // index.
        subscriptionViewHolder.bind(licenses.get(position));
    }

    @Override
    public int getItemCount() {
      return licenses.size();
    }

    @Override
    public SubscriptionAdapter.SubscriptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed for layout parameters, but with attach set to false, because
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.layout_subscriptions_list_item,
                viewGroup,
                false);
        return new SubscriptionViewHolder(view);
    }

  public final class SubscriptionViewHolder extends RecyclerView.ViewHolder {
    private ImageView thumbView;
    private TextView titleView;
    private TextView syllabusView;
    private TextView expiryView;
    public SubscriptionViewHolder(View itemView) {
        super(itemView);
        this.thumbView = ((ImageView) itemView.findViewById(R.id.imgview_thumb_subscription_list_item));
        this.titleView = ((TextView) itemView.findViewById(R.id.tview_title_subscription_list_item));
        this.syllabusView = ((TextView) itemView.findViewById(R.id.tview_syllabus_subscription_list_item));
        this.expiryView = ((TextView) itemView.findViewById(R.id.tview_expiry_subscription_list_item));
    }

    /**
     * Steps run in order, and the first exception ends the rest. A null class title, syllabus
     * title, expiry date, thumbnail path or thumbnail view throws before any text is set. The
     * catch only prints the trace.
     */
    public final void bind(LicenseModel model) {
      try {
          String classTitle = model.getClassTitle();
          if(classTitle == null) throw new NullPointerException();
          String syllabusTitle = model.getSyllabusTitle();
          if(syllabusTitle == null) throw new NullPointerException();
          String expiryDate = model.getExpiryDate();
          if(expiryDate == null) throw new NullPointerException();
          final RequestOptions requestOptions = AppUtils.INSTANCE.defaultRequestOptions();
          FirebaseStorage storage = FirebaseStorage.getInstance();

          String thumbPath = model.getThumbPath();
          if(thumbPath == null) throw new NullPointerException();
          // getReferenceFromUrl accepts only a Firebase Storage URL, and any other string throws
          // IllegalArgumentException, which the catch below handles.
          StorageReference ref = storage.getReferenceFromUrl(thumbPath);
          final RequestBuilder<?> requestBuilder = GlideHelper.with(itemView).load(ref)
              .apply(requestOptions);
          if(thumbView == null) throw new NullPointerException();
          requestBuilder.into(thumbView);

          if(titleView != null)titleView.setText(classTitle);
          // Only the label is made bold, and the syllabus title follows as plain text.
          if(syllabusView != null)syllabusView.setText(AppUtils.INSTANCE.toHtml("<b>Syllabus</b>: "+syllabusTitle));

          // expiryDate must be a decimal long string. A value such as "abc" makes parseLong throw
          // NumberFormatException after the title and syllabus are already set, which leaves the
          // expiry view unchanged.
          Spanned formatedExpiryDate = AppUtils.INSTANCE.toHtml("<b>Expires on:</b> "+AppUtils.INSTANCE
              .formatDate(Long.parseLong(expiryDate)));
          if(expiryView != null)expiryView.setText(formatedExpiryDate);
      }
      catch (Exception e) {
          e.printStackTrace();
      }
    }
  }
}
