/*
 * A RecyclerView adapter that lists cart entries. Each row shows a thumbnail loaded from a storage
 * path, plus the title and HTML-labelled syllabus, duration and price. A tap on a row's delete
 * icon is passed to the CartImageListener with that row's model. The adapter keeps the caller's
 * list by reference, so the caller changes that list and then calls refresh(). getTotalPrice()
 * reads the same list to sum the prices.
 */
package in.norlavia.learningappofficial.adapters;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.listener.CartImageListener;
import app.storage.AppUtils;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.models.CartModel;

import java.util.ArrayList;

public final class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {
    /**
     * Receives delete-icon taps. It is called with the tapped view and the model that row was
     * bound to.
     */
    private CartImageListener itemInterface;
    /**
     * The caller's own list, not a copy. Both the total and the rows read it at call time.
     */
    private ArrayList<CartModel> cartItems;

    public CartAdapter(CartImageListener itemInterface, ArrayList<CartModel> cartItems) {
        this.itemInterface = itemInterface;
        this.cartItems = cartItems;
    }

    /**
     * Parses each price as a base-10 int and adds it up. For example, "499" and "1500" give 1999,
     * and an empty cart gives 0. A null price throws NullPointerException, and a non-numeric one
     * throws NumberFormatException. A sum past Integer.MAX_VALUE wraps to a negative number.
     */
    private final int calculateTotalPrice() {
        int totalPrice = 0;
        for (CartModel item : cartItems) {
            String price = item.getPrice();
            if (price == null)
                throw new NullPointerException();
            totalPrice += Integer.parseInt(price);
        }
        return totalPrice;
    }

    /**
     * Recomputes on every call rather than caching, so the result follows later changes to the
     * list.
     */
    public final int getTotalPrice() {
        return calculateTotalPrice();
    }

    /**
     * Redraws every row. It is the only signal this adapter gives the RecyclerView after the
     * shared list has changed.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the holder is created, so rebinding does no findViewById
     * work. A getter returns null if its id is not in the inflated layout.
     */
    public final class CartViewHolder extends RecyclerView.ViewHolder {
        private TextView durationView;
        private TextView syllabusView;
        private TextView titleView;
        private TextView priceView;
        private ImageView thumbView;
        private ImageView deleteView;

        public CartViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tview_title_cart_list_item);
            durationView = (TextView) itemView.findViewById(R.id.tview_duration_cart_list_item);
            syllabusView = (TextView) itemView.findViewById(R.id.tview_syllabus_cart_list_item);
            priceView = (TextView) itemView.findViewById(R.id.tview_price_cart_list_item);
            thumbView = (ImageView) itemView.findViewById(R.id.imgview_thumb_cart_list_item);
            deleteView = (ImageView) itemView.findViewById(R.id.imgview_delete_cart_list_item);
        }

        public final ImageView getDeleteView() {
            return deleteView;
        }

        public final TextView getDurationView() {
            return durationView;
        }

        public final TextView getPriceView() {
            return priceView;
        }

        public final TextView getSyllabusView() {
            return syllabusView;
        }

        public final ImageView getThumbView() {
            return thumbView;
        }

        public final TextView getTitleView() {
            return titleView;
        }

    }

    @Override
    public CartViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates against the parent without attaching, so the item's layout_ attributes are
        // resolved while RecyclerView still adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_cart_list_item, viewGroup, false);
        return new CartViewHolder(view);
    }

    /**
     * Throws NullPointerException if the view or the model's thumbnail path is null. Otherwise it
     * resolves the path to a storage reference and loads it into the view, using the
     * StorageReference loader registered in FirebaseGlideModule.
     */
    private final void loadThumbnail(ImageView view, CartModel cartModel) {
        // get request options
        RequestOptions requestOptions = AppUtils.instance.defaultRequestOptions();
        if (view == null)
            throw new NullPointerException();

        // start the chain of call to glide
        // pass in the view's context
        RequestManager requestManager = Glide.with(view.getContext()).applyDefaultRequestOptions(requestOptions);

        String thumbPath = cartModel != null ? cartModel.getThumbPath() : null;
        if (thumbPath == null)
            throw new NullPointerException();

        // load the path
        // use firebase module to load it as stream
        // use the view on which the image needs to show
        requestManager.load(AppUtils.instance.getStorageReference(thumbPath))
                .into(view);
    }

    @Override
    public void onBindViewHolder(final CartViewHolder viewHolder, int i) {
        // The position comes from the holder, not from the index argument, and indexes the shared
        // list.
        final int position = viewHolder.getAdapterPosition();
        final CartModel cartModel = cartItems.get(position);
        // get the individual model for this position
        // load the thumbnail image to image view
        Spanned syllabusDescr = AppUtils.instance.toHtml(
                "<b>Syllabus:</b> " + (cartModel != null ? cartModel.getSyllabusTitle() : null)
        );
        Spanned durationDescr = AppUtils.instance.toHtml(
                "<b>Duration:</b> " + (cartModel != null ? cartModel.getDuration() : null) + " months"
        );
        // For example, a price of "499" renders as a bold "Price:" followed by " ₹499". The price
        // string is shown as it is, not parsed.
        Spanned priceDescr = AppUtils.instance.toHtml(
                "<b>Price:</b> ₹" + (cartModel != null ? cartModel.getPrice() : null)
        );
        // This runs before any text is set, so a null view or path throws here and the row's text
        // is left as it was.
        loadThumbnail(viewHolder.getThumbView(), cartModel);
        TextView titleView = viewHolder.getTitleView();
        if (titleView != null)
            titleView.setText(cartModel != null ? cartModel.getTitle() : null);
        TextView syllabusView = viewHolder.getSyllabusView();
        if (syllabusView != null)
            syllabusView.setText(syllabusDescr);
        TextView durationView = viewHolder.getDurationView();
        if (durationView != null)
            durationView.setText(durationDescr);
        TextView priceView = viewHolder.getPriceView();
        if (priceView != null)
            priceView.setText(priceDescr);
        ImageView deleteView = viewHolder.getDeleteView();
        if (deleteView != null)
            deleteView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    // The delete view is read from the holder again rather than taken from the
                    // click argument. A null view or a null captured model throws before the
                    // listener is called.
                    ImageView clickedView = viewHolder.getDeleteView();
                    if (clickedView == null)
                        throw new NullPointerException();
                    if (cartModel == null)
                        throw new NullPointerException();
                    itemInterface.onImageClick(clickedView, cartModel);
                }
            });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size at call time. The RecyclerView learns of changes only
        // through refresh().
        return cartItems.size();
    }
}
