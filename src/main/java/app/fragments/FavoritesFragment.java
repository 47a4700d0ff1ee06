/*
 * Shows the user's saved favorites in a list and opens a ModuleDetailsActivity when one is tapped.
 * Favorites come from UserSession.getAllFavorites and are copied into a single list that the
 * fragment owns and also hands to FavoritesAdapter. Each reload clears and refills that list, then
 * notifies the adapter. A data observer on the adapter turns each notification into hiding the
 * progress bar and switching the empty-state text on or off. Loading runs once when the view is
 * created and again on every resume.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.activities.MainActivity;
import in.norlavia.learningappofficial.activities.ModuleDetailsActivity;
import in.norlavia.learningappofficial.adapters.FavoritesAdapter;
import in.norlavia.learningappofficial.models.FavoritesModel;
import in.norlavia.learningappofficial.models.SubjectModel;

import app.listener.FavoritesClickListener;
import app.storage.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

public final class FavoritesFragment extends Fragment implements FavoritesClickListener {
    /**
     * Created once in the constructor and never reassigned, so the same instance backs each
     * adapter built in onCreateView; reloads change it in place instead of replacing it.
     */
    private final ArrayList<FavoritesModel> favorites;
    private FavoritesAdapter adapter;
    private HashMap viewCache;

    /**
     * Replaces the list contents with the session's current favorites, then calls
     * notifyDataSetChanged, which fires the observer set up in onCreateView. If no adapter exists
     * yet, the list is still filled but no view state changes.
     */
    private final void loadFavorites() {
        this.favorites.clear();
        ArrayList<FavoritesModel> target = this.favorites;
        UserSession session = UserSession.INSTANCE;
        Context context = this.requireContext();
        target.addAll(session.getAllFavorites(context));
        RecyclerView.Adapter current = this.adapter;
        if (current != null) {
            current.notifyDataSetChanged();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.pBar_favorites_fragment);
        final TextView emptyView = view.findViewById(R.id.tview_emptyview_favorites_fragment);
        RecyclerView rcvFavorites = (RecyclerView)view.findViewById(R.id.rview_favorites_fragment);

        // The cast requires a MainActivity host, and any other host type throws ClassCastException
        // here. A null activity just leaves the title unchanged.
        MainActivity mainActivity = (MainActivity)this.getActivity();
        if (mainActivity != null) {
            ActionBar ab = mainActivity.getSupportActionBar();
            if (ab != null) {
                ab.setTitle(R.string.favorites);
            }
        }

        rcvFavorites.setAdapter(this.adapter = new FavoritesAdapter(this, this.favorites));
        rcvFavorites.setHasFixedSize(true);
        RecyclerView.Adapter observed = this.adapter;
        if (observed != null) {
            // Fires on each notifyDataSetChanged. Until the first one, the progress bar stays as
            // inflated; after that it is always hidden, and the no_items text is shown only for an
            // empty list. For example, zero favorites show the text and two favorites hide it.
            observed.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (favorites.size() > 0) {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                    } else {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        if (emptyView != null) {
                            emptyView.setText(R.string.no_items);
                        }

                    }
                }
            });
        }

        this.loadFavorites();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView runs before onResume in the Fragment lifecycle, so a freshly created view
        // is loaded twice; each load clears first, so the list never holds duplicates.
        this.favorites.clear();
        this.loadFavorites();
    }

    /**
     * Builds a SubjectModel from the favorite's subject id, title and description. A null favorite
     * yields a model whose three fields are all null.
     */
    private final SubjectModel toSubjectModel(FavoritesModel favorite) {
        SubjectModel model = new SubjectModel();
        model.setId(favorite != null ? favorite.getSubjectId() : null);
        model.setTitle(favorite != null ? favorite.getModelTitle() : null);
        model.setDescr(favorite != null ? favorite.getModelDescr() : null);
        return model;
    }

    @Override
    public void onClick(View view, FavoritesModel model) {
        Intent intent = new Intent(view.getContext(), ModuleDetailsActivity.class);
        intent.putExtra("DATA_MODEL", this.toSubjectModel(model));
        intent.putExtra("DATA_TITLE", this.getString(R.string.watch_again));
        intent.putExtra("DATA_MODULE_ORDER", model.getItemOrder());
        this.startActivity(intent);
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public FavoritesFragment() {
        this.favorites = new ArrayList<FavoritesModel>();
    }
}
