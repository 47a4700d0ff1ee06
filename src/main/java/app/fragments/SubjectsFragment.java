/*
 * Lists the subjects of the class held by the hosting ModuleDetailsActivity and moves to the
 * modules screen when one is picked. On view creation it reads the class and the breadcrumb bar
 * from the activity. It then loads subjects either with a Firestore query or, without a network,
 * from ContentRepository's Observable. Both loaders replace the contents of the subjects list the
 * adapter holds and notify the adapter, whose observer hides the progress bar and toggles the
 * empty text. A tap appends a breadcrumb, stores the chosen subject on the activity and asks
 * AppUtils to show the activity's modules fragment.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import in.norlavia.learningappofficial.activities.ModuleDetailsActivity;
import in.norlavia.learningappofficial.adapters.SubjectsAdapter;
import in.norlavia.learningappofficial.models.ClassModel;
import in.norlavia.learningappofficial.models.SubjectModel;

import app.account.network.ContentRepository;
import app.listener.SubjectClickListener;
import app.storage.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import moe.feng.common.view.breadcrumbs.BreadcrumbsView;

public final class SubjectsFragment extends Fragment implements SubjectClickListener {
    private BreadcrumbsView breadcrumbs;
    private SubjectsAdapter adapter;
    private ClassModel classModel;
    private ModuleDetailsActivity activity;
    /**
     * Set in the constructor and replaced with a fresh list in onCreateView before the adapter is
     * built. The loaders read this field when their callbacks run, so they fill the list the
     * current adapter was given.
     */
    private ArrayList<SubjectModel> subjects;
    private final FirebaseFirestore firestore;
    private HashMap viewCache;

    /**
     * Queries subjectsList for documents whose classId matches the current class, sorted by
     * itemOrder ascending. On success with a result, the list is replaced by the mapped models; on
     * failure the stack trace is printed and the list is left as it was. The adapter is notified
     * in both cases, so the progress bar is hidden; for example, a failed first load leaves the
     * list empty and shows the no-data text.
     */
    private final void loadSubjectsFromFirestore() {
        Query query = this.firestore.collection("subjectsList");
        query.whereEqualTo("classId", classModel != null ? classModel.getId() : null)
                .orderBy("itemOrder", Query.Direction.ASCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public final void onComplete(Task<QuerySnapshot> it) {
                        if (it.isSuccessful()) {
                            QuerySnapshot result = it.getResult();
                            if (result != null) {
                                List list = result.toObjects(SubjectModel.class);
                                SubjectsFragment.this.subjects.clear();
                                SubjectsFragment.this.subjects.addAll(list);
                            }
                        } else {
                            Exception exception = it.getException();
                            if (exception != null) {
                                exception.printStackTrace();
                            }
                        }
                        RecyclerView.Adapter current = SubjectsFragment.this.adapter;
                        if (current != null) {
                            current.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Offline path that needs both the host activity and a class id, and throws
     * NullPointerException before subscribing if either is missing. Each emitted list replaces the
     * subjects and notifies the adapter; an error prints its trace and notifies anyway, so the
     * empty state can show. If the repository returns null, nothing is subscribed and the progress
     * bar stays visible.
     */
    private final void loadSubjectsReactive() {
        ModuleDetailsActivity host = this.activity;
        if (host == null) {
            throw new NullPointerException();
        }
        String classId = this.classModel != null ? this.classModel.getId() : null;
        if (classId == null) {
            throw new NullPointerException();
        }
        io.reactivex.Observable observable = ContentRepository.instance.getSubjects(host, classId);
        if (observable != null) {
            observable.subscribe(new io.reactivex.functions.Consumer<List<SubjectModel>>() {
                @Override
                public final void accept(List<SubjectModel> data) {
                    SubjectsFragment.this.subjects.clear();
                    SubjectsFragment.this.subjects.addAll(data);
                    RecyclerView.Adapter current = SubjectsFragment.this.adapter;
                    if (current != null) {
                        current.notifyDataSetChanged();
                    }

                }
            }, new io.reactivex.functions.Consumer<Throwable>() {

                @Override
                public final void accept(Throwable error) {
                    error.printStackTrace();
                    RecyclerView.Adapter current = SubjectsFragment.this.adapter;
                    if (current != null) {
                        current.notifyDataSetChanged();
                    }

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subjects_list, container, false);
        boolean hasActivity = false;
        // The cast requires a ModuleDetailsActivity host; any other activity type throws
        // ClassCastException.
        this.activity = (ModuleDetailsActivity) this.getActivity();
        if (this.activity != null) {
            hasActivity = true;
        }

        // Java assert statements only run when assertions are enabled, so the explicit null check
        // before loading is what stops a missing host.
        assert hasActivity : "Assertion failed";

        ModuleDetailsActivity host = this.activity;
        this.breadcrumbs = host != null ? host.getBreadcrumbsView() : null;
        host = this.activity;
        this.classModel = host != null ? host.getClassModel() : null;
        // A null class model or a null title reaches setTitle as null.
        String screenTitle = classModel != null ? classModel.getTitle() : null;
        host = this.activity;
        if (host != null) {
            ActionBar ab = host.getSupportActionBar();
            if (ab != null) {
                ab.setTitle(screenTitle);
            }
        }

        final TextView emptyView = (TextView) view.findViewById(R.id.tview_emptyview_subjects_list_fragment);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pBar_subjects_list_fragment);
        RecyclerView rcvSubjects = (RecyclerView)view.findViewById(R.id.rview_subjects_list_fragment);
        this.subjects = new ArrayList<SubjectModel>();
        ArrayList<SubjectModel> subjectList = this.subjects;
        rcvSubjects.setAdapter(adapter = new SubjectsAdapter(this, subjectList));
        RecyclerView.Adapter observed = adapter;
        if (observed != null) {
            // Runs on each notifyDataSetChanged. The progress bar is always hidden, and the
            // no_data_available text shows only when the list has no entries; for example, three
            // subjects keep it hidden and zero show it.
            observed.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    int size = subjects.size();
                    if (size > 0) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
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
        if (AppUtils.INSTANCE.isNetworkAvailable(this.activity)) {
            this.loadSubjectsFromFirestore();
        } else {
            this.loadSubjectsReactive();
        }
        return view;
    }

    /**
     * Appends a breadcrumb for the tapped subject, stores the subject on the activity and shows
     * the activity's modules fragment, in that order. A null title throws before anything changes,
     * and with no breadcrumb bar the crumb is simply dropped.
     */
    @Override
    public void onClick(View view, SubjectModel model) {
        List items = breadcrumbs != null ? breadcrumbs.getItems() : null;
        ArrayList<String> crumbTitles = new ArrayList<>();
        String title = model.getTitle();
        if (title == null) {
            throw new NullPointerException();
        }

        crumbTitles.add(title);
        // Each crumb carries a one-element list holding the title and selects that same title, so
        // it reads as a single fixed entry.
        moe.feng.common.view.breadcrumbs.model.BreadcrumbItem crumb = new moe.feng.common.view.breadcrumbs.model.BreadcrumbItem(crumbTitles);
        String selectedTitle = model.getTitle();
        if (selectedTitle == null) {
            throw new NullPointerException();
        }
        crumb.setSelectedItem(selectedTitle);
        if (items != null) {
            items.add(crumb);
        }

        if (breadcrumbs != null) {
            if (items == null) {
                throw new NullPointerException();
            }

            // The list read from getItems, now with the new crumb at its end, is passed back
            // through setItems.
            breadcrumbs.setItems(items);
        }

        ModuleDetailsActivity host = this.activity;
        if (host != null) {
            host.setSubjectModel(model);
        }

        AppUtils appUtils = AppUtils.INSTANCE;
        host = this.activity;
        if (host == null) {
            throw new NullPointerException();
        }
        // A missing host throws NullPointerException at this point, even though the breadcrumb was
        // already added.
        appUtils.showFragment(host, host.getModulesFragment());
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

    public SubjectsFragment() {
        // The Firestore instance is fetched once per fragment object and reused by every query it
        // runs.
        FirebaseFirestore instance = FirebaseFirestore.getInstance();
        this.subjects = new ArrayList<SubjectModel>();
        firestore = instance;
    }
}
