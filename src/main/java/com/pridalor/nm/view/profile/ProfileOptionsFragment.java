/*
 * Shows a titled list of profile options passed in as a JSON array, ordered by their numeric
 * "Sequence", and turns a tapped option into either a navigation call on the hosting
 * StartupActivity or a GDPR request. newInstance stores the title and the array as strings in the
 * arguments, and onCreate parses them back. onCreateView inflates the layout, sets the toolbar
 * title and calls parseOptions to build the list. The activity captured in onAttach feeds the
 * strings, layout manager, adapter and navigation, so those steps rely on onAttach having run
 * first.
 */
package com.pridalor.nm.view.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.GDPRActionMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;
import com.pridalor.nm.view.profile.adapter.ProfileOptionsListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileOptionsFragment extends ExtFragment {

    // CLASS
    public static ProfileOptionsFragment newInstance(String title, JSONArray options) {
        // Bundle has no slot for a JSONArray, so the array travels as its string form and onCreate
        // parses it back; options must not be null here, since toString on null throws.
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("OPTIONS", options.toString());

        ProfileOptionsFragment fragment = new ProfileOptionsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    // UI
    public String titleStr = null;

    // OTHERS
    private FragmentActivity activity;
    /**
     * Stays null when there are no arguments or the stored string fails to parse; parseOptions
     * then builds no list and never calls onReady.
     */
    private JSONArray options = null;

    // SERVICE
    private ServiceApiHelper serviceApiHelperGdprAction;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            titleStr = bundle.getString("TITLE", null);

            try {
                // A missing "OPTIONS" entry yields "", which JSONArray rejects; the exception is
                // only logged and options stays null.
                options = new JSONArray(bundle.getString("OPTIONS", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_profile_options, container, false);
        // The progress state set here is ended only by the onReady call at the end of
        // parseOptions, so it remains when options is null.
        onProgress();

        changeTitleToolbar(titleStr);
        parseOptions();

        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Any other context leaves activity null, and later calls that take activity would receive
        // null.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the request started by gdprAction if the screen closes first; the helper exists
        // only once an option of type "GDPR" was tapped.
        if (serviceApiHelperGdprAction != null) {
            serviceApiHelperGdprAction.stopCall();
        }

        serviceApiHelperGdprAction = null;
        titleStr = null;
        activity = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The on-screen back view set up in parseOptions also calls this method.
        FragmentUtil.remove(activity);
    }

    @Override
    public void updateBranding() {
        super.updateBranding();
        initBranding();
    }

    // PRIVATE
    private void initBranding() {

    }

    private void parseOptions() {
        // BACK BUTTON
        View navigationBack = parentView.findViewById(R.id.view_back);
        // The back view is shown and labeled before the options check, so it works even when no
        // list is built.
        navigationBack.setVisibility(View.VISIBLE);
        navigationBack.setOnClickListener(v -> onBackPressed());

        TextView tvBack = parentView.findViewById(R.id.tv_back);
        tvBack.setText(LocStringUtil.getString(activity, R.string.BACK_LBL2_TAG));

        // DATA
        if (options != null) {
            ArrayList<JSONObject> arrayList = Lib.copyToJsonArrayList(options);
            // Orders ascending by the integer value of "Sequence", so "2" comes before "10" as
            // numbers rather than as text; a missing or non-numeric value makes compare report the
            // pair as equal.
            Collections.sort(arrayList, new Comparator<JSONObject>() {

                private static final String KEY_NAME = "Sequence";

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    int valA;
                    int valB;

                    try {
                        valA = Integer.parseInt(a.getString(KEY_NAME));
                        valB = Integer.parseInt(b.getString(KEY_NAME));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }

                    // For sequences 3 and 7 this returns -4, placing the first object ahead.
                    return valA - valB;
                }
            });

            RecyclerView parentList = (RecyclerView) parentView.findViewById(R.id.rv_data_options);
            parentList.setHasFixedSize(true);
            ViewCompat.setNestedScrollingEnabled(parentList, false);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
            parentList.setLayoutManager(mLayoutManager);

            ProfileOptionsListAdapter profileOptionsListAdapter = new ProfileOptionsListAdapter(arrayList, activity);
            profileOptionsListAdapter.setListener(new ProfileOptionsListAdapter.ProfileOptionsListAdapterListener() {
                @Override
                public void onOptionSelected(JSONObject object) {
                    // Keys missing from the option leave the matching string empty; "Value" is
                    // treated as a localization key and resolved through LocStringUtil before
                    // being passed on.
                    try {
                        String value = "";
                        String action = "";
                        String subAction = "";
                        String type = "";

                        if (object.has("Value")) {
                            value = LocStringUtil.getString(activity, object.getString("Value"));
                        }

                        if (object.has("Action")) {
                            action = object.getString("Action");
                        }

                        if (object.has("SubAction")) {
                            subAction = object.getString("SubAction");
                        }

                        if (object.has("Type")) {
                            type = object.getString("Type");
                        }

                        // Only "Regular" and "GDPR" types act; any other or missing type ignores
                        // the tap. The cast assumes the host is a StartupActivity; if it is not,
                        // the thrown exception is caught below and only logged.
                        if (type.equals("Regular")) {
                            ((StartupActivity) activity).goToAction(action, subAction, null, value, null);
                        }
                        else if (type.equals("GDPR")) {
                            gdprAction(action);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            parentList.setAdapter(profileOptionsListAdapter);

            onReady();
        }
    }

    /**
     * Shows the alert right away, then queues the request without waiting for a reply; the helper
     * is kept in a field only so onDestroy can stop the call.
     */
    private void gdprAction(String data) {
        Lib.ShowSimpleAlertDialog(activity, LocStringUtil.getString(activity, R.string.YOU_WILL_RECEIVE_ALERT_TAG));

        RequestObject requestObject = new RequestObject(GDPRActionMessage.create(data), 146);
        serviceApiHelperGdprAction = ServiceApiHelper.getInstance(activity);
        serviceApiHelperGdprAction.enqueue(requestObject, true, null);
    }
}
