/*
 * A screen for entering a content code to add, and for removing codes already active. newInstance
 * stores the current media list as a JSON string in the arguments, onCreate parses it back, and
 * initViews shows it in a RecyclerView only when it has entries. Adding sends an AddMediaMessage
 * built from the trimmed input; removing first asks for confirmation, then sends a
 * RemoveMediaMessage. On success a dialog is shown, and only when it is dismissed is the
 * response's "MediaTabsCurrentAction" string passed to the listener and the fragment removed.
 * setListener therefore has to be called before any success dialog can be dismissed.
 */
package com.pridalor.nm.view.medias;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.AddMediaMessage;
import com.pridalor.nm.model.message.RemoveMediaMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomClientButton;
import com.pridalor.nm.view.medias.adapters.CustomMediaActivesAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMediaFragment extends ExtFragment implements CustomMediaActivesAdapter.CustomMediaActivesAdapterListener {
    private FragmentActivity activity;
    private TextInputLayout textInputLayout;
    /**
     * Null when no list was passed, when the string was empty, or when it failed to parse; in each
     * case the list section is hidden.
     */
    private JSONArray arrayMedias;
    private TextInputEditText etCodesInput;
    private CustomClientButton btnAddMedia;
    private View listCustomMediaActivesLayout;
    private RecyclerView rvMediasCustom;
    private CustomMediaActivesAdapter adapter;
    /**
     * Holds the helper from the latest add or remove request, so onDestroy can stop that call.
     */
    private ServiceApiHelper serviceApiHelperAddMediasMessage;
    private AddMediaFragmentListener listener;

    /**
     * A null array leaves "arrayString" out of the bundle entirely, which onCreate treats the same
     * as an empty list.
     */
    public static AddMediaFragment newInstance(JSONArray arrayMedias) {
        AddMediaFragment fragment = new AddMediaFragment();
        Bundle args = new Bundle();
        if (arrayMedias != null) {
            args.putString("arrayString", arrayMedias.toString());
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(AddMediaFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String array = getArguments().getString("arrayString");
            if (array != null) {
                try {
                    // An empty string is skipped and a parse error is only logged, so arrayMedias
                    // stays null in both cases.
                    if (!array.isEmpty()) {
                        arrayMedias = new JSONArray(array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView =
                inflater.inflate(
                        R.layout.fragment_add_media,
                        container,
                        false);
        initViews();
        return parentView;
    }

    /**
     * activity stays null if the host is not a FragmentActivity. Both requests and all dialogs
     * here use that field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    /**
     * Any add or remove call still running is stopped before the views and the helper it reports
     * into are released.
     */
    @Override
    public void onDestroy() {
        if (serviceApiHelperAddMediasMessage != null) serviceApiHelperAddMediasMessage.stopCall();
        activity = null;
        textInputLayout = null;
        arrayMedias = null;
        etCodesInput = null;
        btnAddMedia = null;
        listCustomMediaActivesLayout = null;
        rvMediasCustom = null;
        adapter = null;
        serviceApiHelperAddMediasMessage = null;
        super.onDestroy();
    }

    /**
     * The back arrow leads here as well; the fragment is removed through the host activity.
     */
    @Override
    public void onBackPressed() {
        FragmentUtil.remove(activity);
    }

    private void initViews() {
        textInputLayout = parentView.findViewById(R.id.input_code_layout);
        etCodesInput = parentView.findViewById(R.id.et_codes_input);
        btnAddMedia = parentView.findViewById(R.id.btn_add_media);
        listCustomMediaActivesLayout = parentView.findViewById(R.id.list_custom_media_actives_layout);
        rvMediasCustom = parentView.findViewById(R.id.rv_medias_custom);
        View backDetail = parentView.findViewById(R.id.iv_back_detail);
        try {
            // A missing or empty list hides the whole section instead of showing an empty
            // RecyclerView.
            if (arrayMedias != null && arrayMedias.length() > 0) {
                adapter = new CustomMediaActivesAdapter(arrayMedias, activity, this);
                LinearLayoutManager linearLayoutManager =
                        new LinearLayoutManager(activity);
                rvMediasCustom.setHasFixedSize(false);
                rvMediasCustom.setLayoutManager(linearLayoutManager);
                rvMediasCustom.setAdapter(adapter);
            } else {
                listCustomMediaActivesLayout.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The add button is tinted with the client color.
        ViewCompat.setBackgroundTintList(btnAddMedia, ColorStateList.valueOf(Branding.clientColor));

        btnAddMedia.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                addMedia();
            }
        });

        backDetail.setOnClickListener(view -> onBackPressed());
    }

    /**
     * The adapter calls this method. Both dialog handlers read their Dialog from the clicked
     * view's tag and dismiss it. Confirm starts the removal request first, and the name is what
     * the confirmation text shows.
     */
    @Override
    public void selectedRemove(String code, String name) {
        MediaIntermediaDialogHelper.ShowConfirmRemoveDialog(activity, name, view -> {
            deleteMedia(code, name);
            ((Dialog) view.getTag()).dismiss();
        }, view -> {
            ((Dialog) view.getTag()).dismiss();
        });
    }

    /**
     * Each attempt first clears the earlier error and restores the blue border. The trimmed text
     * is sent as it is, so empty input still makes a request.
     */
    private void addMedia() {
        final String code =
                etCodesInput.getText().toString().trim();
        textInputLayout.setError(null);
        ViewCompat.setBackground(etCodesInput,
                ContextCompat.getDrawable(activity, R.drawable.backgroud_gray_with_rounded_corners_with_border_blue));
        com.pridalor.nm.model.rest.request.RequestObject requestObject =
                new com.pridalor.nm.model.rest.request.RequestObject(
                        AddMediaMessage.create(code),
                        Constants.MsgTypeAddMedia);
        serviceApiHelperAddMediasMessage = ServiceApiHelper.getInstance(activity);
        // Error alerts are turned off for this request; failures are shown by the callbacks below
        // instead.
        serviceApiHelperAddMediasMessage.enableErrorAlerts(false);
        serviceApiHelperAddMediasMessage.enqueue(
                requestObject,
                true,
                new ServiceApiHelper.CallBack<JSONObject>() {
                    @Override
                    public void onMsgReceive(JSONObject response) {
                        showResultAdd(response, code);
                    }

                    // The server's message is shown under the input with a red border. An HTTP
                    // failure shows the fixed invalid-code label in the same way.
                    @Override
                    public void onMsgFailure(String message) {
                        textInputLayout.setError(message);
                        ViewCompat.setBackground(etCodesInput,
                                ContextCompat.getDrawable(activity, R.drawable.backgroud_gray_with_rounded_corners_with_border_red));
                    }

                    @Override
                    public void onHttpFailure() {
                        textInputLayout.setError(LocStringUtil.getString(activity, R.string.INVALID_CODE_LBL));
                        ViewCompat.setBackground(etCodesInput,
                                ContextCompat.getDrawable(activity, R.drawable.backgroud_gray_with_rounded_corners_with_border_red));
                    }
                });
    }

    /**
     * Uses the same request pattern as addMedia, but both kinds of failure go to the general error
     * alert in onFailure.
     */
    private void deleteMedia(final String code, final String name) {
        com.pridalor.nm.model.rest.request.RequestObject requestObject =
                new RequestObject(
                        RemoveMediaMessage.create(code),
                        Constants.MsgTypeRemoveMedia);
        serviceApiHelperAddMediasMessage = ServiceApiHelper.getInstance(activity);
        serviceApiHelperAddMediasMessage.enableErrorAlerts(false);
        serviceApiHelperAddMediasMessage.enqueue(
                requestObject,
                true,
                new ServiceApiHelper.CallBack<JSONObject>() {
                    @Override
                    public void onMsgReceive(JSONObject response) {
                        showResultRemove(response, code, name);
                    }

                    @Override
                    public void onMsgFailure(String message) {
                        onFailure();
                    }

                    @Override
                    public void onHttpFailure() {
                        onFailure();
                    }
                });
    }

    /**
     * The response is read only when the success dialog is dismissed. A missing
     * "MediaTabsCurrentAction" key, or no listener set, throws inside onDismiss; the error is
     * logged and the fragment stays open.
     */
    private void showResultAdd(final JSONObject response, final String code) {
        try {
            AppCompatDialog dialog =
                    MediaIntermediaDialogHelper.ShowSuccessDialog(activity, code);


            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        String result = response.getString("MediaTabsCurrentAction");


                        listener.onUpdatedMedia(result);
                        onBackPressed();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * This works like showResultAdd, but the dialog names the removed entry.
     */
    private void showResultRemove(final JSONObject response, final String code, final String name) {
        try {
            AppCompatDialog dialog =
                    MediaIntermediaDialogHelper.ShowSuccessRemoveDialog(activity, name);


            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    try {
                        String result = response.getString("MediaTabsCurrentAction");

                        listener.onUpdatedMedia(result);
                        onBackPressed();
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            });


        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The progress indicator is removed and a generic error alert is shown; anything either call
     * throws is only logged.
     */
    public void onFailure() {
        try {
            Lib.RemoveProgress();
            Lib.ShowErrorAlertDialog(activity, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the "MediaTabsCurrentAction" value from the server after an add or a removal
     * succeeds.
     */
    interface AddMediaFragmentListener {
        void onUpdatedMedia(String success);
    }
}
