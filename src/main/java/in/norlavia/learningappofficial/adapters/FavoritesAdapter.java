/*
 * Binds a list of FavoritesModel items into rows that show each item's title and description. Each
 * bind builds one click listener for the row and attaches it to the row's holder layout, title and
 * description views. That listener passes the clicked view and the row's model to the
 * FavoritesClickListener given at construction. The adapter keeps the list reference it was given,
 * so that list's size and contents decide the item count and what each row shows.
 */
package in.norlavia.learningappofficial.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.FavoritesClickListener;
import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.models.FavoritesModel;

import java.util.ArrayList;

public final class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> {
  private final ArrayList<FavoritesModel> favorites;
  private final FavoritesClickListener itemInterface;
    public FavoritesAdapter(FavoritesClickListener itemInterface, ArrayList<FavoritesModel> favorites) {
      this.itemInterface = itemInterface;
      this.favorites = favorites;
    }

    @Override
    public void onBindViewHolder(FavoritesViewHolder viewHolder, int position) {
        // The position is read from the holder rather than from the position parameter, and the
        // model at that index supplies both texts.
        int pos = viewHolder.getAdapterPosition();
        final FavoritesModel model = favorites.get(pos);
        TextView titleView = viewHolder.getTitleView();
        // Each view is null-checked because findViewById in the holder yields null when the layout
        // lacks that id.
        if(titleView != null) titleView.setText(model.getModelTitle());
        TextView descrView = viewHolder.getDescrView();
        if(descrView != null) descrView.setText(model.getModelDescr());
        // The listener captures this bind's model, so a click reports the model bound most
        // recently to the row, even after recycling.
        final View.OnClickListener listener = new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            FavoritesClickListener itemListener = FavoritesAdapter.this.itemInterface;
            itemListener.onClick(it, model);
          }
        };
        LinearLayout layoutHolder = viewHolder.getLayoutHolder();
        if(layoutHolder != null) layoutHolder.setOnClickListener(listener);
        // The views are fetched again only to attach the same listener, so a tap on any of the
        // three parts gives one callback.
        titleView = viewHolder.getTitleView();
        if(titleView != null) titleView.setOnClickListener(listener);
        descrView = viewHolder.getDescrView();
        if(descrView != null) descrView.setOnClickListener(listener);
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated without a parent, so no parent ViewGroup is used for the root's
        // layout parameters.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_favorites_list_item, null);
        return new FavoritesViewHolder(v);
    }

    @Override
    public int getItemCount() {
      // An empty list gives zero rows.
      return favorites.size();
    }

  /**
   * Looks up the three views once per holder so binding does not repeat findViewById.
   */
  public final class FavoritesViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout layoutHolder;
    private TextView titleView;
    private TextView descrView;
    public FavoritesViewHolder(View itemView) {
        super(itemView);
        this.layoutHolder = ((LinearLayout)itemView.findViewById(R.id.linearlayout_holder_favorites_list_item));
        this.titleView = ((TextView)itemView.findViewById(R.id.tview_title_favorites_list_item));
        this.descrView = ((TextView)itemView.findViewById(R.id.tview_descr_favorites_list_item));
    }

      public final LinearLayout getLayoutHolder() {
          return this.layoutHolder;
      }

      public final TextView getTitleView() {
          return this.titleView;
      }

      public final TextView getDescrView() {
          return this.descrView;
      }
  }
}
