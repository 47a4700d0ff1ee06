/*
 * Shows the About screen. It sets the action bar title, writes a fixed app version line as HTML,
 * and wires three contact rows to other apps. Tapping the email row opens a chooser for a send
 * intent addressed to the contact address, with a feedback subject. Tapping the phone row opens a
 * chooser for the dialer with the number filled in, and tapping the website row opens the site in
 * a browser. Each contact value is read from string resources when the row is clicked, through the
 * tapped view's context.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.storage.AppUtils;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.activities.MainActivity;

import java.util.HashMap;

public final class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // This cast assumes the host is a MainActivity, and any other host throws
        // ClassCastException here.
        MainActivity activity = (MainActivity)this.getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.about);
            }
        }

        // A lookup returns null when the layout lacks that id, so each wiring step below is
        // guarded on its own.
        final TextView emailView = (TextView)view.findViewById(R.id.tview_email_about_fragment);
        final TextView mobileView = (TextView)view.findViewById(R.id.tview_mobile_account_fragment);
        final TextView websiteView = (TextView)view.findViewById(R.id.tview_website_about_fragment);
        final TextView appVersionView = (TextView)view.findViewById(R.id.tview_app_version_about_fragment);
        // The version is a literal inside the markup, and AppUtils.toHtml turns the bold tags into
        // a Spanned for the TextView.
        Spanned spanned = AppUtils.instance.toHtml("<b>App Version:</b> 2.0.2");
        if (appVersionView != null) {
            appVersionView.setText(spanned);
        }

        if (emailView != null) {
            emailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Context context = it.getContext();
                    final String emailId = context.getResources().getString(R.string.contact_email);

                    Intent email_intent = new Intent("android.intent.action.SEND");
                    // The message/rfc822 type limits the chooser to apps that handle email
                    // messages.
                    email_intent.setType("message/rfc822");
                    // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped
                    // in a one-element array.
                    email_intent.putExtra("android.intent.extra.EMAIL", new String[]{emailId});
                    email_intent.putExtra("android.intent.extra.SUBJECT", context.getResources().getString(R.string.feedback));

                    // Going through createChooser makes the picker appear on every tap, even when
                    // the user has a default mail app.
                    AboutFragment.this.startActivity(Intent.createChooser(email_intent, "Get in Touch"));
                }
            });
        }

        if (mobileView != null) {
            mobileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Context context = it.getContext();
                    final String mobileNumber = context.getResources().getString(R.string.contact_mobile);

                    Intent intent = new Intent("android.intent.action.DIAL");
                    // The tel: prefix turns the number into a URI the dialer accepts. ACTION_DIAL
                    // only fills in the number and does not place the call.
                    String url = String.format("tel:%s", mobileNumber);
                    intent.setData(Uri.parse(url));
                    AboutFragment.this.startActivity(Intent.createChooser(intent, "Call Us"));
                }
            });
        }

        if (websiteView != null) {
            websiteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Context context = it.getContext();
                    String webAddress = context.getResources().getString(R.string.contact_website);

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setData(Uri.parse("http://" + webAddress));
                    AboutFragment.this.startActivity(intent);
                }
            });
        }

        return view;
    }

    private HashMap cachedViews;

    public void clearViews() {
        if (cachedViews != null) {
            cachedViews.clear();
        }
    }

    /**
     * The cached-view map is cleared when the view is destroyed, so it does not keep references
     * into a layout that is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }
}
