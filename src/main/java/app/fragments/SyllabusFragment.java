/*
 * Shows the top-level syllabus entries inside MainActivity and opens ModuleDetailsActivity for the
 * one tapped. On view creation it sets the title and hides the demo-user notice for users with a
 * stored email. It then attaches a CategoriesAdapter over the syllabus list and loads data from
 * Firestore or, without a network, from ContentRepository. Both loaders clear and refill that one
 * list and notify the adapter, and an observer on the adapter turns each notification into hiding
 * the progress bar and showing or hiding the empty text.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.activities.MainActivity;
import in.norlavia.learningappofficial.activities.ModuleDetailsActivity;
import in.norlavia.learningappofficial.adapters.CategoriesAdapter;
import in.norlavia.learningappofficial.models.SyllabusModel;

import app.account.network.ContentRepository;
import app.listener.SyllabusClickListener;
import app.storage.AppUtils;
import app.storage.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SyllabusFragment extends Fragment implements SyllabusClickListener {
    private CategoriesAdapter adapter;
    private final FirebaseFirestore firestore;
    private MainActivity activity;
    private HashMap viewCache;

    /**
     * Created once in the constructor and never replaced, so every adapter built across view
     * recreations shares it. The loaders clear it before adding, so a reload never duplicates
     * entries.
     */
    private final ArrayList<SyllabusModel> syllabusList;

    public SyllabusFragment() {

        FirebaseFirestore instance = FirebaseFirestore.getInstance();

        syllabusList  = new ArrayList<>();
        firestore = instance;
    }

    /**
     * Reads "syllabusList" in ascending itemOrder. On failure or a null result, the list is not
     * touched; the adapter is notified either way, so the progress bar gives way to the list or
     * the empty text.
     */
    private final void loadSyllabusFromFirestore() {
        this.firestore.collection("syllabusList").orderBy("itemOrder", Query.Direction.ASCENDING).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public final void onComplete(Task<QuerySnapshot> it) {
                        if (it.isSuccessful()) {
                            QuerySnapshot result = it.getResult();
                            if (result != null) {
                                List list = result.toObjects(SyllabusModel.class);
                                // Drops null entries from the mapped models, so this path only
                                // ever adds non-null SyllabusModel objects.
                                List items = kotlin.collections.CollectionsKt.filterNotNull(list);

                                syllabusList.clear();
                                syllabusList.addAll(items);
                            }
                        } else {
                            Exception exception = it.getException();
                            if (exception != null) {
                                exception.printStackTrace();
                            }
                        }
                        RecyclerView.Adapter current = adapter;
                        if (current != null) {
                            current.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Offline path that throws NullPointerException if onCreateView stored no MainActivity host.
     * Each list the repository emits replaces the syllabus entries, and an error only prints its
     * trace. Both paths notify the adapter, so the progress bar is hidden and, with nothing
     * loaded, the no-data text is shown. A null Observable means no subscription, and the progress
     * bar stays up.
     */
    private final void loadSyllabusReactive() {
        MainActivity host = this.activity;
        if (host == null) {
            throw new NullPointerException();
        }
        io.reactivex.Observable observable = ContentRepository.instance.getSyllabi(host);
        if (observable != null)
            observable.subscribe(new io.reactivex.functions.Consumer<List<SyllabusModel>>() {
                @Override
                public final void accept(List<SyllabusModel> data) {
                    SyllabusFragment.this.syllabusList.clear();
                    SyllabusFragment.this.syllabusList.addAll(data);
                    RecyclerView.Adapter current = SyllabusFragment.this.adapter;
                    if (current != null) {
                        current.notifyDataSetChanged();
                    }

                }
            }, new io.reactivex.functions.Consumer<Throwable>() {

                @Override
                public final void accept(Throwable error) {
                    error.printStackTrace();
                    RecyclerView.Adapter current = SyllabusFragment.this.adapter;
                    if (current != null) {
                        current.notifyDataSetChanged();
                    }

                }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_contents, container, false);
        // Stores the host for the loaders and the session check; the cast throws
        // ClassCastException for any host that is not a MainActivity.
        MainActivity host = this.activity = (MainActivity)this.getActivity();
        if (host != null) {
            ActionBar ab = host.getSupportActionBar();
            if (ab != null) {
                ab.setTitle(R.string.contents);
            }
        }

        RecyclerView rcvContents = (RecyclerView)view.findViewById(R.id.rview_contents_fragment);
        final ProgressBar progressBar = view.findViewById(R.id.pBar_contents_fragment);
        final TextView emptyView = view.findViewById(R.id.tview_emptyview_contents_fragment);
        final LinearLayout llayoutDemoNotice = view.findViewById(R.id.llayout_holder_demo_user_notice);
        // Thrown before the session lookup and before any adapter is attached, so a fragment
        // without a host fails here rather than inside UserSession.
        if (this.activity == null) {
            throw new NullPointerException();
        }
        // The demo notice is hidden (View.GONE) only when the session holds a user email.
        // Otherwise it stays as inflated.
        if (UserSession.INSTANCE.hasUserEmail(this.activity)) {
            if (llayoutDemoNotice != null) {
                llayoutDemoNotice.setVisibility(View.GONE);
            }
        }
        // Must be assigned before loading starts: the load callbacks read the adapter field to
        // notify it, and without it they would fill the list without updating the view.
        rcvContents.setAdapter(adapter = new CategoriesAdapter(this, syllabusList));
        RecyclerView.Adapter observed = adapter;
        if (observed != null) {
            // On every notification the progress bar is hidden, and the no_data_available text
            // appears only for an empty list; for example, zero entries show it and four entries
            // hide it.
            observed.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    int size = syllabusList.size();
                    if (size > 0) {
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
                            emptyView.setText(R.string.no_data_available);
                        }

                    }
                }
            });
        }

        if (this.activity == null) {
            throw new NullPointerException();
        }
        // Load from Firestore when the network is available, otherwise from the repository
        if (AppUtils.INSTANCE.isNetworkAvailable(activity))
            this.loadSyllabusFromFirestore();
        else
            this.loadSyllabusReactive();
        return view;
    }

    /**
     * Passes the tapped model as the DATA_MODEL extra and starts the activity from the clicked
     * view's context rather than through the fragment.
     */
    @Override
    public void onClick(View view, SyllabusModel model) {
        Intent intent = new Intent(view.getContext(), ModuleDetailsActivity.class);
        intent.putExtra("DATA_MODEL", model);
        view.getContext().startActivity(intent);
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

}
