/*
 * A RecyclerView adapter that lists syllabus entries. Each row shows a thumbnail from a storage
 * path, a title, and HTML-labelled subjects and classes. Every part of a row, and the row's
 * container, shares one click handler that reports the bound SyllabusModel to the
 * SyllabusClickListener. The list is held by reference and is read on each bind.
 */
package in.norlavia.learningappofficial.adapters;

import android.text.Spanned;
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

import app.listener.SyllabusClickListener;
import app.storage.AppUtils;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.models.SyllabusModel;

import java.util.ArrayList;

public final class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {
    /**
     * Told of each tap on any part of a row, together with that row's model.
     */
    private final SyllabusClickListener clickListener;
    /**
     * The caller's list, held by reference. getItemCount() and the binding read it directly.
     */
    private final ArrayList<SyllabusModel> list;

    public CategoriesAdapter(SyllabusClickListener clickInterface, ArrayList<SyllabusModel> list) {
        this.clickListener = clickInterface;
        this.list = list;
    }

    /**
     * Finds all the row's views once, when the holder is created. Any of the getters can return
     * null if the layout lacks the id.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView classesView;
        private LinearLayout holderLayout;
        private TextView descrView;
        private ImageView thumbView;
        private TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            holderLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_holder_categories_list_item);
            thumbView = (ImageView) itemView.findViewById(R.id.imgview_thumb_categories_list_item);
            titleView = (TextView) itemView.findViewById(R.id.tview_title_categories_list_item);
            classesView = (TextView) itemView.findViewById(R.id.tview_classes_categories_list_item);
            descrView = (TextView) itemView.findViewById(R.id.tview_descr_categories_list_item);
        }

        public final TextView getClassesView() {
            return classesView;
        }

        public final LinearLayout getHolderLayout() {
            return holderLayout;
        }

        public final TextView getDescrView() {
            return descrView;
        }

        public final ImageView getThumbView() {
            return thumbView;
        }

        public final TextView getTitleView() {
            return titleView;
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null root, the inflated view's own layout_ attributes from the XML are not
        // applied. RecyclerView then gives the item its default layout params when it adds it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_categories_list_item, null);
        return new CategoryViewHolder(view);
    }

    /**
     * Throws NullPointerException when the view or the model's thumbnail path is null. Otherwise
     * it loads the path as a storage reference through the registered StorageReference loader.
     */
    private final void loadThumbnail(ImageView view, SyllabusModel syllabusModel) {
        // get request options
        RequestOptions requestOptions = AppUtils.instance.defaultRequestOptions();
        if (view == null)
            throw new NullPointerException();

        // start the chain of call to glide
        // pass in the view's context
        RequestManager requestManager = Glide.with(view.getContext()).applyDefaultRequestOptions(requestOptions);

        String thumbPath = syllabusModel != null ? syllabusModel.getThumbPath() : null;
        if (thumbPath == null)
            throw new NullPointerException();

        // load the path
        // use firebase module to load it as stream
        // use the view on which the image needs to show
        requestManager.load(AppUtils.instance.getStorageReference(thumbPath))
                .into(view);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder viewHolder, int i) {
        // The position comes from the holder, not from the index argument, and it indexes the
        // shared list.
        final int position = viewHolder.getAdapterPosition();
        // get the individual model for this position
        final SyllabusModel syllabus = list.get(position);
        // load thumb image to image view
        loadThumbnail(viewHolder.getThumbView(), syllabus);
        // set title
        TextView titleView = viewHolder.getTitleView();
        if (titleView != null)
            titleView.setText(syllabus.getTitle());
        // load subjects description to descr view
        Spanned subjectsHtml = AppUtils.instance.toHtml("<b>Subjects:</b> " + syllabus.getDescr());
        TextView descrView = viewHolder.getDescrView();
        if (descrView != null)
            descrView.setText(subjectsHtml);
        // load class description to class view
        Spanned classHtml = AppUtils.instance.toHtml("<b>Classes:</b> " + syllabus.getClasses());
        TextView classesView = viewHolder.getClassesView();
        if (classesView != null)
            classesView.setText(classHtml);
        // load the clickHandler to call onItemClicked function
        View.OnClickListener clickHandler = new View.OnClickListener() {
            public final void onClick(View  it) {
                clickListener.onClick(it, syllabus);
            }
        };

        LinearLayout holderLayout = viewHolder.getHolderLayout();
        if (holderLayout != null)
            holderLayout.setOnClickListener(clickHandler);
        TextView titleView2 = viewHolder.getTitleView();
        if (titleView2 != null)
            titleView2.setOnClickListener(clickHandler);
        ImageView thumbView2 = viewHolder.getThumbView();
        if (thumbView2 != null)
            thumbView2.setOnClickListener(clickHandler);
        TextView classesView2 = viewHolder.getClassesView();
        if (classesView2 != null)
            classesView2.setOnClickListener(clickHandler);
        TextView descrView2 = viewHolder.getDescrView();
        if (descrView2 != null)
            descrView2.setOnClickListener(clickHandler);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
