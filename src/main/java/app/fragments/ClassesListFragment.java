/*
 * Lists the classes in the syllabus chosen in the host ModuleDetailsActivity, and lets the user
 * drill down into a class or add it to the cart. On creation it reads the syllabus and breadcrumbs
 * from the activity and builds a ClassListAdapter over the classes list. It then loads classes
 * from Firestore when the network is up, or from ContentRepository when it is not. Both paths
 * refill that list and call notifyDataSetChanged, which drives the progress and empty views. The
 * adapter calls back through ClassClickListener: a row click adds a breadcrumb and shows
 * SubjectsFragment, and the cart button callbacks read or write CartStore and restyle the button.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Resources;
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
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import app.account.network.ContentRepository;
import app.listener.ClassClickListener;
import app.storage.AppUtils;
import app.storage.CartStore;
import app.storage.UserSession;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.activities.ModuleDetailsActivity;
import in.norlavia.learningappofficial.adapters.ClassListAdapter;
import in.norlavia.learningappofficial.models.CartModel;
import in.norlavia.learningappofficial.models.ClassModel;
import in.norlavia.learningappofficial.models.SyllabusModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import moe.feng.common.view.breadcrumbs.BreadcrumbsView;

public final class ClassesListFragment extends Fragment implements ClassClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
            R.layout.fragment_classes_list,
            container,
            false
        );

        Context context;

        // The host must be a ModuleDetailsActivity. The activity, breadcrumbs and syllabus are
        // kept in fields because the click handlers and loaders read them later.
        this.activity = (ModuleDetailsActivity)this.getActivity();
        SyllabusModel syllabusModel;
        this.breadcrumbs = activity != null ? activity.getBreadcrumbsView() : null;
        FirebaseFirestore.getInstance();
        if (activity != null) {
            syllabusModel = activity.getSyllabusModel();
        } else {
            syllabusModel = null;
        }
        this.syllabus = syllabusModel;
        // With no syllabus the title is null, which leaves the action bar title empty.
        String syllabusTitle = syllabus != null ? syllabus.getTitle() : null;
        if (this.activity != null) {
            ActionBar actionBar = this.activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(syllabusTitle);
            }
        }

        final TextView emptyView = (TextView) rootView.findViewById(R.id.tview_emptyview_classes_list_fragment);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pBar_classes_list_fragment);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rview_classes_list_fragment);
        // The adapter shares the classes list that the loaders change, so the loaders refill that
        // list in place and never replace it.
        recyclerView.setAdapter(this.adapter = new ClassListAdapter(this, classes));
        RecyclerView.Adapter recyclerAdapter = this.adapter;
        if (recyclerAdapter != null) {
            // toggles the progress bar and the empty view whenever the data changes
            recyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // Both branches hide the progress bar because any change notice means a load
                    // has ended, whether it succeeded or failed. Only the empty view depends on
                    // the count.
                    if (classes.size() > 0) {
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
                            Context fragmentContext = ClassesListFragment.this.getContext();
                            Resources resources;
                            CharSequence text;
                            // When the fragment is detached, getContext is null and the empty
                            // view's text is cleared instead of throwing.
                            if (fragmentContext != null && (resources = fragmentContext.getResources()) != null) {
                                text = resources.getText(R.string.no_data_available);
                            } else {
                                text = null;
                            }
                            emptyView.setText(text);
                        }
                    }
                }
            });
        }

        AppUtils appUtils = AppUtils.instance;
        if (activity != null) {
            context = activity;
            // When online, the classes come straight from Firestore; when offline, they come
            // through ContentRepository.
            if (appUtils.isNetworkAvailable(context)) {
                loadClassesFromFirestore();
            } else {
                loadClassesFromRepository();
            }
        } else {
            // Without a host activity neither loader can run, so creating the view fails with
            // NullPointerException.
            throw new NullPointerException();
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Notifying on stop runs the data observer again and makes the adapter rebind its rows.
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTextClick(TextView view, final ClassModel model) {
        try {
            CartStore cartStore = CartStore.instance;
            boolean hasItem = cartStore.hasItem(view.getContext(), model.getId());
            AppUtils appUtils = AppUtils.instance;
            Context context = view.getContext();
            int colorWhite = appUtils.getColorCompat(context, R.color.white);
            context = view.getContext();
            int colorPrimaryDark = appUtils.getColorCompat(context, R.color.colorPrimaryDark);
            if (hasItem) {
                view.setBackgroundColor(colorWhite);
                view.setTextColor(colorPrimaryDark);
                view.setText(R.string.added_to_cart);
            } else {
                view.setBackgroundColor(colorPrimaryDark);
                view.setTextColor(colorWhite);
                view.setText(R.string.add_to_cart);
            }
            return;
        } catch (SQLException e) {
            e.printStackTrace();
            RecyclerView.Adapter adapter = this.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
    }

    /**
     * Navigates only when the breadcrumb bar already holds items, so each click extends an
     * existing trail. With no bar or an empty trail, the click does nothing.
     */
    @Override
    public void onClick(View view, ClassModel model) {
        BreadcrumbsView breadcrumbsView;
        List items;
        boolean hasItems;
        breadcrumbsView = this.breadcrumbs;
        if (breadcrumbsView != null) {
            items = breadcrumbsView.getItems();
        } else {
            items = null;
        }

        if (items != null && !items.isEmpty()) {
            hasItems = true;
        } else {
            hasItems = false;
        }

        if (hasItems) {
            // Each new crumb offers one option, the class title, and selects it. A class with a
            // null title throws before any crumb or activity state changes.
            ArrayList<String> trackBackList = new ArrayList<>();
            String title = model.getTitle();
            trackBackList.add(title);

            moe.feng.common.view.breadcrumbs.model.BreadcrumbItem breadcrumbItem = new moe.feng.common.view.breadcrumbs.model.BreadcrumbItem(trackBackList);

            String breadCrumbTitle = model.getTitle();
            if (breadCrumbTitle != null) {
                breadcrumbItem.setSelectedItem(breadCrumbTitle);
            } else {
                throw new NullPointerException();
            }

            // The new crumb is added to the list from getItems, which is then set back so the view
            // redraws with it.
            items.add(breadcrumbItem);
            if (breadcrumbsView != null) {
                breadcrumbsView.setItems(items);
            }

            ModuleDetailsActivity moduleActivity = activity;
            if (moduleActivity != null) {
                // The chosen class is stored on the activity before SubjectsFragment is shown, so
                // it is in place when that fragment starts.
                moduleActivity.setClassModel(model);
            }

            AppUtils appUtils = AppUtils.instance;
            if (this.activity != null) {
                appUtils.showFragment(activity, new SubjectsFragment());
                return;
            } else {
                throw new NullPointerException();
            }
        }

    }

    @Override
    public void onTextClickAt(final TextView view, final ClassModel model, final int position) {
        final CartModel cartModel = new CartModel();

        try {
            UserSession session = UserSession.instance;
            Context context = view.getContext();
            if (session.hasUserEmail(context)) {
                boolean inCart = CartStore.instance.hasItem(view.getContext(), model.getId());
                // Checking by class id first keeps the same class from being inserted into the
                // cart twice.
                if (!inCart) {
                    cartModel.setClassId(model.getId());
                cartModel.setTitle(model.getTitle());
                cartModel.setThumbPath(model.getThumbPath());
                SyllabusModel syllabusModel = this.syllabus;
                String syllabusTitle;
                if (syllabusModel != null) {
                    syllabusTitle = syllabusModel.getTitle();
                } else {
                    syllabusTitle = null;
                }

                cartModel.setSyllabusTitle(syllabusTitle);
                // position picks one entry of the class's pricing list, and an out-of-range
                // position throws.
                String pricing = model.getPricing().get(position);
                cartModel.setPriceAndDuration(pricing);

                CartStore cartStore = CartStore.instance;
                context = view.getContext();
                cartStore.insert(context, cartModel);
                AppUtils appUtils = AppUtils.instance;
                context = view.getContext();
                int colorWhite = appUtils.getColorCompat(context, R.color.white);
                context = view.getContext();
                int colorPrimaryDark = appUtils.getColorCompat(context, R.color.colorPrimaryDark);
                view.setBackgroundColor(colorWhite);
                view.setTextColor(colorPrimaryDark);
                view.setText(R.string.added_to_cart);
                // Once the insert succeeds, the host activity is told to update its cart icon.
                if (this.activity != null) {
                    activity.updateCartIcon();
                }
                }
                // A signed-in user always reaches this return, whether or not the item was added,
                // so the login toast shows only when no email is stored.
                return;
            }

            AppUtils appUtils = AppUtils.instance;
            context = view.getContext();
            appUtils.showToastRes(context, R.string.please_login, true);
            return;
        } catch (SQLException e) {
            // A cart read or insert failure is handled as in onTextClick: the error is logged and
            // every row is rebound.
            e.printStackTrace();
            RecyclerView.Adapter adapter = this.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }

    }

    /**
     * Queries the classesList collection for documents whose syllabusId matches the current
     * syllabus, ordered by itemOrder ascending, and maps each one to a ClassModel.
     */
    private final void loadClassesFromFirestore() {
        CollectionReference classesDb = this.firestore.collection("classesList");
        OnCompleteListener<QuerySnapshot> completeListener = new OnCompleteListener<QuerySnapshot>() {

            @Override
            public final void onComplete(Task<QuerySnapshot> it) {
                // A successful result replaces the whole list, while a failure keeps the old
                // contents. The adapter is notified in both cases so the progress bar is hidden.
                if (it.isSuccessful()) {
                    QuerySnapshot result = it.getResult();
                    if (result != null) {
                        List classList = result.toObjects(ClassModel.class);
                        classes.clear();
                        classes.addAll(classList);
                    }
                } else {
                    Exception exception = it.getException();
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                }

                RecyclerView.Adapter adapter = ClassesListFragment.this.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        Query query = classesDb.orderBy("itemOrder", Query.Direction.ASCENDING);
        SyllabusModel syllabusModel = this.syllabus;
        String syllabusId;
        if (syllabusModel != null) {
            syllabusId = syllabusModel.getId();
        } else {
            syllabusId = null;
        }

        query.whereEqualTo("syllabusId", syllabusId)
                .get().addOnCompleteListener(completeListener);
    }

    /**
     * Offline path: asks ContentRepository for the syllabus's classes, with success and error
     * consumers that mirror the Firestore handler.
     */
    private final void loadClassesFromRepository() {
        ContentRepository contentRepository = ContentRepository.instance;
        ModuleDetailsActivity activity = this.activity;
        String syllabusId;
        if (activity != null) {
            SyllabusModel syllabusModel = this.syllabus;
            if (syllabusModel != null) {
                syllabusId = syllabusModel.getId();
            } else {
                syllabusId = null;
            }

            // Unlike the Firestore path, a missing syllabus id here throws NullPointerException
            // instead of running a query.
            if (syllabusId != null) {
                io.reactivex.Observable observable = contentRepository.getClasses(activity, syllabusId);
                if (observable != null) {
                    // Each emission replaces the whole list, so after several emissions the list
                    // shows only the latest one.
                    observable.subscribe(new io.reactivex.functions.Consumer<List<ClassModel>>() {

                        @Override
                        public final void accept(List<ClassModel> classList) {
                            classes.clear();
                            classes.addAll(classList);
                            RecyclerView.Adapter adapter = ClassesListFragment.this.adapter;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        // for error
                        @Override
                        public final void accept(Throwable error) {
                            error.printStackTrace();
                            RecyclerView.Adapter adapter = ClassesListFragment.this.adapter;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    });
                }
                return;
            } else {
                throw new NullPointerException();
            }
        } else {
            throw new NullPointerException();
        }
    }

    private final FirebaseFirestore firestore;
    private BreadcrumbsView breadcrumbs;
    private ModuleDetailsActivity activity;
    private SyllabusModel syllabus;
    private ClassListAdapter adapter;
    /**
     * The list is shared with the adapter; both loaders clear and refill it, and it is never
     * reassigned.
     */
    private final ArrayList<ClassModel> classes;
    private HashMap cachedViews;

    /**
     * The Firestore instance and the list are set at construction, so the same list outlives view
     * recreation for as long as this fragment instance lives.
     */
    public ClassesListFragment() {
        firestore = FirebaseFirestore.getInstance();
        classes = new ArrayList<>();
    }

    public void clearViews() {
        if (cachedViews != null) {
            cachedViews.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }
}
