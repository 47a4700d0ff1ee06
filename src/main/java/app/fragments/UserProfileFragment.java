/*
 * Shows the signed-in user's name and picture with a list of account actions, and lets the user
 * replace the picture. A tap on the picture or the change button opens a single-image picker.
 * onActivityResult sends the picked file to a square crop that writes to the session's image path,
 * stores that path in the session, then reloads the picture. loadProfileImage waits 500 ms, draws
 * the file with Glide (or the default icon plus a toast when it can't be read), and asks
 * MainActivity to refresh its copy; onResume also calls it. List positions 0 to 4 open
 * subscriptions, usage history, favorites, password reset and logout.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.yalantis.ucrop.UCrop;

import app.storage.AppUtils;
import app.storage.LicenseStore;
import app.storage.UsageHistoryTasks;
import app.storage.UserSession;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.activities.MainActivity;
import in.norlavia.learningappofficial.activities.PasswordResetActivity;
import in.norlavia.learningappofficial.activities.SubscriptionsActivity;
import in.norlavia.learningappofficial.adapters.ProfileActionsAdapter;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

public final class UserProfileFragment extends Fragment
implements View.OnClickListener {
    private static String TAG = "UserProfileFragment";
    private MainActivity activity;
    private ImageView profileImage;
    private HashMap viewCache;

    /**
     * Does nothing when profileImage was not found. Otherwise the work runs 500 ms later on the
     * calling thread's looper, and is skipped if the fragment has left its activity by then.
     */
    private final void loadProfileImage() {
        if (this.profileImage != null) {
            new Handler().postDelayed(new Runnable(){

                @Override
                public final void run() {
                    // The fragment can leave its activity during the 500 ms delay; requireContext
                    // would then throw, so the work is skipped.
                    if (!UserProfileFragment.this.isAdded()) {
                        return;
                    }
                    UserSession userSession = UserSession.instance;
                    Context context = UserProfileFragment.this.requireContext();
                    // The session holds the path of the picture file; a path with no file behind
                    // it takes the fallback branch below.
                    File file = new File(userSession.getUserImage(context));
                    AppUtils appUtils = AppUtils.instance;
                    // The account icon is set as both placeholder and error image, so a file that
                    // exists but fails to decode also ends up showing the icon.
                    com.bumptech.glide.request.RequestOptions requestOptions = appUtils.noCacheRequestOptions().placeholder(R.drawable.ic_account).error(R.drawable.ic_account);
                    // The file must both exist and be readable; either failing shows the default
                    // icon instead.
                    if (file.exists() && file.canRead()) {
                        RequestBuilder<Drawable> requestBuilder = Glide.with(UserProfileFragment.this.requireContext()).applyDefaultRequestOptions(requestOptions).load(file);
                        ImageView imageView = UserProfileFragment.this.profileImage;
                        if (imageView == null) {
                            throw new NullPointerException();
                        }
                        requestBuilder.into(imageView);
                    } else {
                        RequestBuilder requestBuilder = Glide.with(UserProfileFragment.this.requireContext())
                                .load(Integer.valueOf(R.drawable.ic_account)).apply(requestOptions);
                        ImageView imageView = UserProfileFragment.this.profileImage;
                        if (imageView == null) {
                            throw new NullPointerException();
                        }
                        requestBuilder.into(imageView);
                        Log.e(TAG, "Unable to set profile image " + file.getAbsolutePath());
                        // This toast shows on each pass through this branch, for example on every
                        // resume while no picture file has been saved yet.
                        appUtils.showToast(UserProfileFragment.this.requireContext(), "Unable to set profile image.", false);
                    }
                    MainActivity mainActivity = UserProfileFragment.this.activity;
                    if (mainActivity != null) {
                        // The activity's copy is refreshed after either branch, so it follows
                        // whichever picture or icon this screen just chose.
                        mainActivity.loadProfilePicture();
                    }
                }
            }, 500L);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Two kinds of result are handled: a result the image picker recognises as its own, and a
        // crop result reporting an error. Any other result is ignored.
        if (ImagePicker.shouldHandle(requestCode, resultCode, intent)) {
            com.esafirm.imagepicker.model.Image image = ImagePicker.getFirstImageOrNull(intent);
            String pickedPath = image.getPath();
            File pickedFile = new File(pickedPath);
            try {
                UserSession userSession = UserSession.instance;
                MainActivity activity = this.activity;
                if (activity == null) {
                    throw new NullPointerException();
                }
                // The session's image path is the crop destination, so a finished crop overwrites
                // the file that loadProfileImage reads.
                File userImageFile = new File(userSession.getUserImage(activity));
                AppUtils appUtils = AppUtils.instance;
                MainActivity activity2 = this.activity;
                if (activity2 == null) {
                    throw new NullPointerException();
                }
                UCrop.Options options = appUtils.getCropOptions(activity2);
                UCrop uCrop = UCrop.of(Uri.fromFile(pickedFile), Uri.fromFile(userImageFile));
                // A 1:1 aspect ratio makes every saved picture square.
                UCrop squareCrop = uCrop.withOptions(options).withAspectRatio(1.0f, 1.0f);
                MainActivity activity3 = this.activity;
                if (activity3 == null) {
                    throw new NullPointerException();
                }
                // Starting from the activity makes the crop result return to the activity's
                // onActivityResult rather than straight to this fragment.
                squareCrop.start(activity3);
                MainActivity activity4 = this.activity;
                if (activity4 == null) {
                    throw new NullPointerException();
                }
                String userImagePath = userImageFile.getAbsolutePath();
                // The path is saved right after the crop is launched, before the crop has written
                // the file.
                userSession.setUserImage(activity4, userImagePath);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            finally {
                // Runs on success and on failure. The reload happens 500 ms later and draws
                // whatever file is at the session path at that moment.
                this.loadProfileImage();
            }
        } else if (resultCode == UCrop.RESULT_ERROR && intent != null) {
            Throwable throwable = UCrop.getError(intent);
            if (throwable != null && throwable.getMessage() != null) {
                Log.e(TAG, throwable.getMessage());
            }
            Activity activity = this.activity;
            Toast.makeText(activity, activity != null ? activity.getString(R.string.unknown_err_msg) : null, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every view this fragment registers opens the same single-image picker, and its result comes
     * back through onActivityResult.
     */
    @Override
    public void onClick(View view) {
        ImagePicker imagePicker = ImagePicker.create(this);
        ReturnMode returnMode = ReturnMode.NONE;
        imagePicker.returnMode(returnMode);
        imagePicker.single();
        imagePicker.start();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_account, viewGroup, false);
        this.profileImage = (ImageView)view.findViewById(R.id.imgview_profile_pic_account_fragment);
        ImageView changePicButton = (ImageView)view.findViewById(R.id.imgview_change_profile_pic_account_fragment);
        TextView userNameView = (TextView)view.findViewById(R.id.tview_userName_account_fragment);
        // Left null when the fragment has no activity; the name, title and onResume reload are
        // then skipped.
        this.activity = (MainActivity)this.getActivity();
        ImageView imageView = this.profileImage;
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }
        if (changePicButton != null) {
            changePicButton.setOnClickListener(this);
        }
        // Stays null when the activity or its resources are missing, and the action bar title is
        // then cleared.
        String title = null;
        // A failure reading the user name is printed and leaves the name view unchanged; the rest
        // of setup still runs.
        try {
            UserSession userSession = UserSession.instance;
            MainActivity mainActivity = this.activity;
            if (mainActivity == null) {
                throw new NullPointerException();
            }
            String userName = userSession.getUserName(mainActivity);
            if (userNameView != null) {
                userNameView.setText(userName);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        if (this.activity != null) {
            Resources resources = this.activity.getResources();
            if (resources != null) {
                title = resources.getString(R.string.my_account);
            }
        }
        if (this.activity != null) {
            ActionBar actionBar = this.activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
        // The order of this string array must match the positions handled in onItemClick below.
        String[] actionTitles = view.getResources().getStringArray(R.array.user_actions);
        ListView actionList = (ListView)view.findViewById(R.id.lview_profile_actions_account_fragment);
        ProfileActionsAdapter adapter = new ProfileActionsAdapter(actionTitles);
        if (actionList != null) {
            actionList.setAdapter(adapter);
        }
        if (actionList != null) {
            actionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if (position != 0) {
                            if (position == 1) {
                                try {
                                    UsageHistoryTasks usageHistoryTasks = UsageHistoryTasks.instance;
                                    Context context = view.getContext();
                                    // The history query runs right here on the click thread, only
                                    // to count records. An empty result shows a toast and opens
                                    // nothing.
                                    if (usageHistoryTasks.loadUsageHistory(context).call().size() <= 0) {
                                        AppUtils appUtils = AppUtils.instance;
                                        appUtils.showToast(context, "No records found.", false);
                                        return;
                                    }
                                    AppUtils appUtils = AppUtils.instance;
                                    MainActivity mainActivity = UserProfileFragment.this.activity;
                                    if (mainActivity != null) {
                                        // The usage screen runs its own load, so the query can run
                                        // twice: once here to count, once there to show.
                                        appUtils.showFragment(mainActivity, new UsageDetailsFragment());
                                        return;
                                    }
                                    throw new NullPointerException();
                                }
                                catch (SQLException exception) {
                                    exception.printStackTrace();
                                    return;
                                }
                            }
                            if (position == 2) {
                                try {
                                    UserSession userSession = UserSession.instance;
                                    Context context = view.getContext();
                                    // Favorites open only when at least one is stored; otherwise
                                    // the same toast as for history is shown.
                                    if (userSession.getAllFavorites(context).size() <= 0) {
                                        AppUtils appUtils = AppUtils.instance;
                                        appUtils.showToast(context, "No records found.", false);
                                        return;
                                    }
                                    AppUtils appUtils = AppUtils.instance;
                                    MainActivity mainActivity = UserProfileFragment.this.activity;
                                    if (mainActivity != null) {
                                        appUtils.showFragment(mainActivity, new FavoritesFragment());
                                        return;
                                    }
                                    throw new NullPointerException();
                                }
                                catch (Exception exception) {
                                    // The storage call declares no checked exception, so only SQLException is handled here
                                    if (!(exception instanceof SQLException)) {
                                        throw exception;
                                    }
                                    exception.printStackTrace();
                                    return;
                                }
                            }
                            if (position == 3) {
                                MainActivity mainActivity = UserProfileFragment.this.activity;
                                if (mainActivity != null) {
                                    Intent intent = new Intent(mainActivity, PasswordResetActivity.class);
                                    UserProfileFragment.this.startActivity(intent);
                                    return;
                                }
                                throw new NullPointerException();
                            }
                            if (position == 4) {
                                MainActivity mainActivity = UserProfileFragment.this.activity;
                                if (mainActivity != null) {
                                    // Logout goes through the activity's dialog. Unlike the other
                                    // branches, a missing activity does nothing here.
                                    mainActivity.showLogoutDialog();
                                }
                            }
                        } else {
                            try {
                                LicenseStore licenseStore = LicenseStore.instance;
                                Context context = view.getContext();
                                // The subscriptions screen opens only when the license store holds
                                // at least one entry.
                                if (licenseStore.getAll(context).size() > 0) {
                                    Context context3 = view.getContext();
                                    Intent intent = new Intent(context3, SubscriptionsActivity.class);
                                    UserProfileFragment.this.startActivity(intent);
                                } else {
                                    AppUtils appUtils = AppUtils.instance;
                                    Context context4 = view.getContext();
                                    appUtils.showToast(context4, "No records found.", false);
                                }
                            }
                            catch (Exception exception) {
                                // The storage call declares no checked exception, so only SQLException is handled here
                                if (!(exception instanceof SQLException)) {
                                    throw exception;
                                }
                                exception.printStackTrace();
                            }
                        }
                    }
                    catch (Throwable throwable) {
                        // Any throwable from the branches above leaves onItemClick unchanged, with
                        // no checked exception declared.
                        throw sneakyThrow(throwable);
                    }
                }

                // Rethrows any throwable unchanged without declaring it
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            });
        }
        return view;
    }

    /**
     * Reloads the picture here and in the activity's header each time this screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = this.activity;
        if (mainActivity != null) {
            this.loadProfileImage();
        }
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
