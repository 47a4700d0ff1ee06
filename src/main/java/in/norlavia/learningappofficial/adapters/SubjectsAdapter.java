/*
 * A RecyclerView adapter that lists subjects. Each row shows a thumbnail loaded from a storage
 * path, a title and a plain description. One click handler, attached to the row container and to
 * every child view, sends the bound SubjectModel to the SubjectClickListener. The list is kept by
 * reference and read on each bind.
 */
package in.norlavia.learningappofficial.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.listener.SubjectClickListener;
import app.storage.AppUtils;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.models.SubjectModel;

import java.util.ArrayList;

public final class SubjectsAdapter extends RecyclerView.Adapter<SubjectsAdapter.SubjectViewHolder> {
    /**
     * Receives every tap on any part of a row, together with that row's subject.
     */
    private final SubjectClickListener clickListener;
    /**
     * The caller's list, held by reference. Its size and contents are read at bind time.
     */
    private final ArrayList<SubjectModel> list;

    public SubjectsAdapter(SubjectClickListener itemInterface, ArrayList<SubjectModel> list) {
        this.clickListener = itemInterface;
        this.list = list;
    }

    /**
     * Finds the row's views once, when the holder is created. A getter returns null when the
     * layout has no view with that id.
     */
    public final class SubjectViewHolder extends RecyclerView.ViewHolder {
        private TextView descrView;
        private LinearLayout holderLayout;
        private ImageView thumbView;
        private TextView titleView;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            this.holderLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_holder_subjects_list_item);
            this.titleView = (TextView) itemView.findViewById(R.id.tview_title_subjects_list_item);
            this.descrView = (TextView) itemView.findViewById(R.id.tview_descr_subjects_list_item);
            this.thumbView = (ImageView) itemView.findViewById(R.id.imgview_thumb_subjects_list_item);
        }

        public final TextView getDescrView() {
            return this.descrView;
        }

        public final LinearLayout getHolderLayout() {
            return this.holderLayout;
        }

        public final ImageView getThumbView() {
            return this.thumbView;
        }

        public final TextView getTitleView() {
            return this.titleView;
        }
    }

    @Override
    public SubjectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates against the parent without attaching, so the item's layout_ attributes are
        // applied and RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_subjects_list_item, viewGroup, false);
        return new SubjectViewHolder(view);
    }

    /**
     * Unlike the other adapters, this version does not check the view for null; onBindViewHolder
     * checks it before calling. A null model throws when its thumbnail path is read, and a null
     * path throws explicitly before the load.
     */
    private final void loadThumbnail(ImageView view, SubjectModel subjectModel) {
        RequestOptions requestOptions = AppUtils.instance.defaultRequestOptions();

        // start the chain of call to glide
        // pass in the view's context
        RequestManager requestManager = Glide.with(view.getContext()).applyDefaultRequestOptions(requestOptions);

        // load the path
        // use firebase module to load it as stream
        // use the view on which the image needs to show
        String thumbPath = subjectModel.getThumbPath();
        if (thumbPath == null) {
            throw new NullPointerException();
        }
        requestManager.load(AppUtils.instance.getStorageReference(thumbPath))
                .into(view);
    }


    @Override
    public int getItemCount() {
        // Reads the shared list's size at call time.
        return list.size();
    }

    @Override
    public void onBindViewHolder(final SubjectViewHolder subjectViewHolder, int i) {
        // The position comes from the holder, not from the index argument, and indexes the shared
        // list.
        final int position = subjectViewHolder.getAdapterPosition();
        final SubjectModel subject = list.get(position);
        ImageView thumbView = subjectViewHolder.getThumbView();
        // A missing thumbnail view throws here, before anything in the row is set.
        if (thumbView == null) {
            throw new NullPointerException();
        }
        loadThumbnail(thumbView, subject);
        TextView titleView = subjectViewHolder.getTitleView();
        if (titleView != null) {
            titleView.setText(subject.getTitle());
        }
        TextView descrView = subjectViewHolder.getDescrView();
        if (descrView != null) {
            // The description is set as plain text with no label, unlike the HTML labels used in
            // the other adapters.
            descrView.setText(subject.getDescr());
        }

        // One shared handler, so a tap on any part of the row reports the same subject. It
        // captures the model bound now, and a rebind replaces it.
        View.OnClickListener clickHandler = new View.OnClickListener() {
            public final void onClick(View it) {
                clickListener.onClick(it, subject);
            }
        };
        LinearLayout holderLayout = subjectViewHolder.getHolderLayout();
        if (holderLayout != null) {
            holderLayout.setOnClickListener(clickHandler);
        }
        TextView titleView2 = subjectViewHolder.getTitleView();
        if (titleView2 != null) {
            titleView2.setOnClickListener(clickHandler);
        }
        TextView descrView2 = subjectViewHolder.getDescrView();
        if (descrView2 != null) {
            descrView2.setOnClickListener(clickHandler);
        }
        ImageView thumbView2 = subjectViewHolder.getThumbView();
        if (thumbView2 != null) {
            thumbView2.setOnClickListener(clickHandler);
        }
    }
}
