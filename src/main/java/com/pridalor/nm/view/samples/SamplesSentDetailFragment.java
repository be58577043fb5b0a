/*
 * Shows the details of one sent sample in one of two modes: a parcelled SentSample for a mailed
 * sample, which has tracking, cancel and address-edit actions, or a JSON object for a
 * hand-delivered sample, whose labels and values are both read from the JSON. The newInstance
 * factories put the data into the arguments, onCreate moves it into fields, and
 * onSaveInstanceState writes it back under the same keys. onCreateView binds the views and calls
 * setDataToViews, which picks the mode by whether sentSample is non-null. Cancel runs through a
 * confirmation dialog, a server request and onCancelSample. Address edit opens an edit fragment
 * whose callback replaces the sample; both paths then redraw the screen and report to the listener
 * registered with setListener.
 */
package com.pridalor.nm.view.samples;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Constants;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.message.SampleHistoryCancelMessage;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.model.rest.response.SentSample;
import com.pridalor.nm.rest.ServiceApiHelper;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.commons.custom.CustomColor;
import com.pridalor.nm.view.samples.listener.SamplesSentDetailFragmentListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SamplesSentDetailFragment  extends ExtFragment  {
    /**
     * Set in onAttach only when the context is a FragmentActivity. Used for localized strings,
     * dialogs and fragment transactions, and cleared in onDestroyView.
     */
    private FragmentActivity activity;
    /**
     * Passed unchanged to the address edit fragment; this class never reads its contents.
     */
    private String statesStr;
    /**
     * Hand-delivery data. Each key read in setDataToViews (DateTime, Status, SampleName, SKU,
     * ProspectName, ProspectEmail, ProspectTelephone) must hold an object with "label" and "value"
     * strings.
     */
    private JSONObject sentSampleHand;
    /**
     * When non-null, this takes precedence over sentSampleHand in setDataToViews and onCreateView,
     * so the mailed-sample mode wins if both are set.
     */
    private SentSample sentSample;
    /**
     * Only meaningful in hand-delivery mode: it decides what the prospect button does and whether
     * going back asks the listener to refresh. Mailed mode leaves it true.
     */
    private boolean isList=true;
    private TextView tvSampleDate, tvSampleStatus, tvSampleName, tvSampleSKU,
            tvSampleOrderId, tvSampleProspectName, tvSampleProspectEmail,
            tvSampleProspectTelephone, tvSampleStreet1, tvSampleStreet2,
            tvSampleCity, tvSampleState, tvSampleZipCode, tvSampleCountry, tvTrackingEstDate, tvTrackingNumber;
    private AppCompatButton btnActionCancelSample, btnActionViewProspectDetails, btnActionEditShippingAddress;
    private SamplesSentDetailFragmentListener listener;
    private ServiceApiHelper serviceApiHelperCancelSample;
    private LinearLayout llTrackingInfo,llTrackingDate,llOrderId;
    private View layoutSku,lineaSku;
    /**
     * Set only in hand-delivery mode, to the toolbar title shown there.
     */
    public String titleStr;
    private View parentAddress;
    /**
     * Saved under the key "SHOW_ADDRESS", but true means the opposite of that key's name: both the
     * address block and the edit button are hidden.
     */
    private boolean isDontAllowSampleAddressEdit = false;


    /**
     * Factory for the mailed-sample mode. The third argument is stored under "SHOW_ADDRESS", and
     * true hides the address rather than showing it.
     */
    public static SamplesSentDetailFragment newInstance(SentSample sentSample, String states,boolean isDontAllowSampleAddressEdit) {
        SamplesSentDetailFragment fragment = new SamplesSentDetailFragment();

        Bundle args = new Bundle();
        args.putParcelable("SENT_SAMPLE", sentSample);
        args.putString("STATES", states);
        args.putBoolean("SHOW_ADDRESS", isDontAllowSampleAddressEdit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for the hand-delivery mode. The JSON is stored as its string form and parsed again
     * in onCreate. sentSampleHandJson must be non-null, because toString is called on it.
     */
    public static SamplesSentDetailFragment newInstance(JSONObject sentSampleHandJson, boolean isList) {
        SamplesSentDetailFragment fragment = new SamplesSentDetailFragment();
        Bundle args = new Bundle();
        args.putString("SENT_SAMPLE_HAND", sentSampleHandJson.toString());
        args.putBoolean("isList", isList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Saved state is merged over the original arguments, so values written by
            // onSaveInstanceState replace the factory values under the same keys.
            if (savedInstanceState != null)
                args.putAll(savedInstanceState);
            // The empty default makes the absence of the hand-delivery key select the
            // mailed-sample mode below.
            String str  = args.getString("SENT_SAMPLE_HAND","");

            if(str.isEmpty())
            {
                sentSample = args.getParcelable("SENT_SAMPLE");
                statesStr = args.getString("STATES");
                isDontAllowSampleAddressEdit = args.getBoolean("SHOW_ADDRESS");
            }else{
                try {
                    // If parsing fails, sentSampleHand stays null. setDataToViews then fills
                    // neither mode, and only the hand-delivery toolbar title is set.
                    sentSampleHand = new JSONObject(args.getString("SENT_SAMPLE_HAND"));
                    // This default of false differs from the field's default of true. The factory
                    // always writes the key, so the default only matters if the key is missing.
                    isList =  args.getBoolean("isList",false);
                    // Hand-delivered samples never allow address editing, whatever was passed
                    // before.
                    isDontAllowSampleAddressEdit=false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // After this the arguments no longer hold the sample, and the fields, saved again in
            // onSaveInstanceState, are the only copy.
            args.clear();
        }
    }

    /**
     * Mirrors the mode chosen in onCreate and uses the same keys, so a recreated fragment goes
     * through the same branch in onCreate. If sentSampleHand is null, the mailed-sample keys are
     * written even when sentSample is null too.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (sentSampleHand != null) {
            outState.putString("SENT_SAMPLE_HAND", sentSampleHand.toString());
            outState.putBoolean("isList", isList);
        } else {
            outState.putParcelable("SENT_SAMPLE", sentSample);
            outState.putString("STATES", statesStr);
            outState.putBoolean("SHOW_ADDRESS", isDontAllowSampleAddressEdit);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves activity null, and every later string lookup and dialog call
        // receives null.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // parentView is the inherited field. Every later findViewById in setDataToViews and the
        // listeners goes through it, so it must be assigned before setDataToViews runs.
        parentView = inflater.inflate(R.layout.fragment_samples_sent_detail, null);
        llTrackingInfo = parentView.findViewById(R.id.ll_tracking_info);
        llTrackingDate = parentView.findViewById(R.id.ll_tracking_date);
        View backButton = parentView.findViewById(R.id.view_back);
        btnActionEditShippingAddress = parentView.findViewById(R.id.btn_action_edit_shipping_address);
        btnActionCancelSample = parentView.findViewById(R.id.btn_action_cancel_sample);
        btnActionViewProspectDetails = parentView.findViewById(R.id.btn_action_view_prospect_details);
        tvSampleDate = parentView.findViewById(R.id.tv_sample_date);
        tvSampleStatus = parentView.findViewById(R.id.tv_sample_status);
        tvSampleName = parentView.findViewById(R.id.tv_sample_name);
        tvSampleSKU = parentView.findViewById(R.id.tv_sample_SKU);
        layoutSku = parentView.findViewById(R.id.layout_sku);
        lineaSku = parentView.findViewById(R.id.linea_sku);

        tvSampleOrderId = parentView.findViewById(R.id.tv_sample_order_id);
        tvSampleProspectName = parentView.findViewById(R.id.tv_sample_prospect_name);
        tvSampleProspectEmail = parentView.findViewById(R.id.tv_sample_prospect_email);
        tvSampleProspectTelephone = parentView.findViewById(R.id.tv_sample_prospect_phone);
        tvSampleStreet1 = parentView.findViewById(R.id.tv_sample_street_1);
        tvSampleStreet2 = parentView.findViewById(R.id.tv_sample_street_2);
        tvSampleCity = parentView.findViewById(R.id.tv_sample_city);
        tvSampleState = parentView.findViewById(R.id.tv_sample_state);
        tvSampleZipCode = parentView.findViewById(R.id.tv_sample_zip_code);
        tvSampleCountry = parentView.findViewById(R.id.tv_sample_country);
        tvTrackingEstDate = parentView.findViewById(R.id.tv_tracking_date);
        tvTrackingNumber = parentView.findViewById(R.id.tv_tracking_number);
        llOrderId = parentView.findViewById(R.id.ll_order_id);
        parentAddress = parentView.findViewById(R.id.parent_address);

        TextView tvTitleSample = (TextView) parentView.findViewById(R.id.tv_title_sample);
        // Lowercases the localized label and then uppercases only its first character, so "SAMPLE"
        // becomes "Sample". This expects a non-empty label. In hand-delivery mode, setDataToViews
        // later overwrites this title.
        String title = LocStringUtil.getString(activity, R.string.SAMPLE_LBL_TAG).toLowerCase();
        StringBuilder sb = new StringBuilder(title);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        tvTitleSample.setText(sb.toString());

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> onBackPressed());
        // A null sentSample means the hand-delivery mode, which also uses the toolbar title.
        if(this.sentSample==null)
        {
            this.titleStr = LocStringUtil.getString(activity, R.string.HAND_DELIVER_TAG);
            changeTitleToolbar(titleStr);
        }
        // Must run after all the findViewById calls above, because it writes into those fields
        // directly.
        setDataToViews();
        return parentView;
    }

    @Override
    public void onDestroyView() {
        // Stops any cancel request still in flight before the views, activity and listener its
        // callbacks use are set to null below.
        if (serviceApiHelperCancelSample != null)
            serviceApiHelperCancelSample.stopCall();

        btnActionCancelSample= null;
        tvSampleDate= null;
        tvSampleStatus= null;
        tvSampleName= null;
        tvSampleSKU= null;
        tvSampleOrderId= null;
        tvSampleProspectName= null;
        tvSampleProspectEmail = null;
        tvSampleProspectTelephone = null;
        tvSampleStreet1= null;
        tvSampleStreet2= null;
        tvSampleCity= null;
        tvSampleState= null;
        tvSampleZipCode= null;
        tvSampleCountry= null;
        btnActionViewProspectDetails= null;
        btnActionEditShippingAddress= null;
        sentSample= null;
        statesStr= null;
        activity= null;
        listener = null;
        serviceApiHelperCancelSample = null;
        layoutSku = null;
        super.onDestroyView();
    }

    @Override
    public void onBackPressed() {
        // In hand-delivery mode opened outside the list, the listener is asked to refresh the
        // samples before this fragment is removed. In mailed mode isList stays true, so going back
        // only removes the fragment.
        if(!isList) {
            listener.refreshSamples();
        }
        FragmentUtil.remove(activity);
    }



    private void setDataToViews()
    {
        SimpleDateFormat sdf = null;
        // English puts the month first and other languages put the day first. Both use a
        // zero-padded month, an unpadded day and a 12-hour clock with a marker; day 3 of month 7
        // at 14:05 gives "07-3-… 02:05 PM" in English and "3-07-… 02:05 PM" otherwise.
        if(Lib.isLanguageEN()) {
            sdf = new SimpleDateFormat("MM-d-yyyy hh:mm a", Lib.getLocale());
        }else{
            sdf = new SimpleDateFormat("d-MM-yyyy hh:mm a", Lib.getLocale());
        }

        if(this.sentSample != null)
        {

            // setDataToViews runs again after a cancel or an edit, so these controls are reset to
            // hidden first and then revealed only by the checks below.
            btnActionCancelSample.setVisibility(View.GONE);
            btnActionEditShippingAddress.setVisibility(View.GONE);
            llTrackingInfo.setVisibility(View.GONE);
            // The order row needs a non-empty order id other than "0".
            if(this.sentSample.getOrderId() != null&&!this.sentSample.getOrderId().isEmpty() && !this.sentSample.getOrderId().equals("0"))
            {

                llOrderId.setVisibility(View.VISIBLE);

            }else{
                llOrderId.setVisibility(View.GONE);

            }


            // Status code "S" is the only state that offers cancel and edit, so once a cancel
            // changes the code, the next redraw keeps both hidden. getStatusCode must be non-null
            // here.
            if(this.sentSample.getStatusCode().equals("S")) {
                if (this.sentSample.getDisableCancelSample() != null && this.sentSample.getDisableCancelSample() == 1)
                {
                    // INVISIBLE rather than GONE keeps the button's space in the layout while it
                    // is disabled.
                    btnActionCancelSample.setVisibility(View.INVISIBLE);
                }
                else {
                    btnActionCancelSample.setVisibility(View.VISIBLE);
                }

                btnActionEditShippingAddress.setVisibility(View.VISIBLE);
            }
            // The tracking block needs a non-blank number. The expected date row is shown only if
            // the date string is not blank, is not "not available", and apiStringToDateIfValid
            // returns a non-null Calendar.
            if(this.sentSample.getTrackingNumber()!= null&&!this.sentSample.getTrackingNumber().trim().isEmpty())
            {
                llTrackingInfo.setVisibility(View.VISIBLE);
                tvTrackingNumber.setText(this.sentSample.getTrackingNumber());
                if(this.sentSample.getTrackingExpectedDeliveryDate() != null&&!this.sentSample.getTrackingExpectedDeliveryDate().trim().isEmpty() && !this.sentSample.getTrackingExpectedDeliveryDate().equals("not available")){
                    Calendar cdEd = Lib.apiStringToDateIfValid(this.sentSample.getTrackingExpectedDeliveryDate());
                    if (cdEd != null) {
                        llTrackingDate.setVisibility(View.VISIBLE);
                        tvTrackingEstDate.setText(sdf.format(cdEd.getTime()));
                    } else {
                        llTrackingDate.setVisibility(View.GONE);
                    }
                } else{
                    llTrackingDate.setVisibility(View.GONE);
                }
                // With a URL, the number text is replaced by an HTML anchor around the trimmed
                // number, in the dark variant of the accent color. LinkMovementMethod makes the
                // link open on tap, and any failure keeps the plain number set above.
                if (this.sentSample.getTrackingUrl() != null && !this.sentSample.getTrackingUrl().isEmpty()) {

                    try {


                        tvTrackingNumber.setLinkTextColor(CustomColor.make(Branding.appAccentColor).getDarkColor());
                        String link = "<a href='" + this.sentSample.getTrackingUrl() + "'>" + this.sentSample.getTrackingNumber().trim() + "</a>";
                        tvTrackingNumber.setText(link);
                        tvTrackingNumber.setText(HtmlCompat.fromHtml(link, HtmlCompat.FROM_HTML_MODE_LEGACY));
                        tvTrackingNumber.setMovementMethod(LinkMovementMethod.getInstance());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            // The three click listeners are registered again on every redraw, replacing the
            // earlier ones. The prospect action passes -1 as credits.
            btnActionViewProspectDetails.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {

                    if (listener != null)
                        listener.onActionSelected(sentSample, -1, SentSampleAction.VIEW_SAMPLE_PROSPECT);
                }
            });

            btnActionCancelSample.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    cancelSample();
                }
            });

            btnActionEditShippingAddress.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    editSampleAddress();
                }
            });

            ViewCompat.setBackgroundTintList(btnActionCancelSample, ColorStateList.valueOf(Branding.clientColor));
            ViewCompat.setBackgroundTintList(btnActionViewProspectDetails, ColorStateList.valueOf(Branding.clientColor));
            ViewCompat.setBackgroundTintList(btnActionEditShippingAddress, ColorStateList.valueOf(Branding.clientColor));

            btnActionCancelSample.setText(LocStringUtil.getString(activity, R.string.CANCEL_SAMPLE_LBL_TAG));
            btnActionViewProspectDetails.setText(LocStringUtil.getString(activity, R.string.VIEW_PROSPECT_DETAILS_LBL_TAG));
            btnActionEditShippingAddress.setText(LocStringUtil.getString(activity, R.string.EDIT_ADDRESS_LBL_TAG));

            // The send date is parsed here and formatted with sdf further down.
            Calendar cd = Lib.ApiStringToDate(this.sentSample.getDate());

            ((TextView) parentView.findViewById(R.id.tv_date_sent)).setText(LocStringUtil.getString(activity, R.string.DATE_SENT_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_status)).setText(LocStringUtil.getString(activity, R.string.STATUS_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_name)).setText(LocStringUtil.getString(activity, R.string.NAME_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_sku)).setText(LocStringUtil.getString(activity, R.string.SKU_LBL_TAG));


            ((TextView) parentView.findViewById(R.id.tv_order_id)).setText(LocStringUtil.getString(activity, R.string.ORDER_ID_LBL_TAG));

            ((TextView) parentView.findViewById(R.id.tv_tracking_info)).setText(LocStringUtil.getString(activity, R.string.TRACKING_INFO_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_delivery_date)).setText(LocStringUtil.getString(activity, R.string.DELIVERY_DATE_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_tracking_number_label)).setText(LocStringUtil.getString(activity, R.string.TRACKING_NUMBER_LBL_TAG));

            ((TextView) parentView.findViewById(R.id.tv_prospect_info_label)).setText(LocStringUtil.getString(activity, R.string.PROSPECT_INFO_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_name_label)).setText(LocStringUtil.getString(activity, R.string.NAME_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_email_label)).setText(LocStringUtil.getString(activity, R.string.EMAIL_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_telephone_label)).setText(LocStringUtil.getString(activity, R.string.EVENT_TELEPHONE_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_shipping_label)).setText(LocStringUtil.getString(activity, R.string.SHIPPING_ADDRESS_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_street_label)).setText(LocStringUtil.getString(activity, R.string.EVENT_STREET_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_street2_label)).setText(LocStringUtil.getString(activity, R.string.STREET2_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_city_label)).setText(LocStringUtil.getString(activity, R.string.CITY_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_state_label)).setText(LocStringUtil.getString(activity, R.string.STATE_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_zip_code_label)).setText(LocStringUtil.getString(activity, R.string.EVENT_POSTALCODE_LBL_TAG));
            ((TextView) parentView.findViewById(R.id.tv_country_label)).setText(LocStringUtil.getString(activity, R.string.COUNTRY_LBL_TAG));

            if(sentSample.getStreet().isEmpty() && sentSample.getCity().isEmpty() && sentSample.getStateAbbr().isEmpty() && sentSample.getPostalCode().isEmpty()){
               parentAddress.setVisibility(View.GONE);
            }else{
                parentAddress.setVisibility(View.VISIBLE);
            }


            // This decides the final visibility of the address block, overriding the emptiness
            // check above. If editing is disallowed, the address and the edit button are hidden.
            // Otherwise the address is always shown.
            if(isDontAllowSampleAddressEdit){
                btnActionEditShippingAddress.setVisibility(View.GONE);
                parentAddress.setVisibility(View.GONE);
            }else{
                // Keeps GONE for statuses other than "S", as set at the top of this branch, so
                // this only confirms an already-visible button.
                if(btnActionEditShippingAddress.getVisibility()!= View.GONE) {
                    btnActionEditShippingAddress.setVisibility(View.VISIBLE);
                }
                parentAddress.setVisibility(View.VISIBLE);
            }

            tvSampleDate.setText(sdf.format(cd.getTime()));
            tvSampleStatus.setText(this.sentSample.getStatus());
            tvSampleName.setText(this.sentSample.getTitle());
            // The SKU row is only ever revealed here. Without a SKU it keeps whatever visibility
            // the layout or an earlier redraw gave it.
            if(this.sentSample.getSKU() != null && !this.sentSample.getSKU().isEmpty()) {
                layoutSku.setVisibility(View.VISIBLE);
                lineaSku.setVisibility(View.VISIBLE);
                tvSampleSKU.setText(this.sentSample.getSKU());
            }
            tvSampleOrderId.setText(this.sentSample.getOrderId());
            tvSampleProspectName.setText(this.sentSample.getProspectName());
            tvSampleProspectEmail.setText(this.sentSample.getEmail());
            tvSampleProspectTelephone.setText(this.sentSample.getTelephone());
            tvSampleStreet1.setText(this.sentSample.getStreet());
            tvSampleStreet2.setText(this.sentSample.getStreet2());
            tvSampleCity.setText(this.sentSample.getCity());
            tvSampleState.setText(this.sentSample.getStateAbbr());
            tvSampleZipCode.setText(this.sentSample.getPostalCode());
            tvSampleCountry.setText(this.sentSample.getCountryAbbr());

        }else if(sentSampleHand != null)
        {
            // Each label and value comes from the JSON. The first missing key throws, the catch
            // below logs it, and every view after that point keeps its previous text. The date is
            // uppercased, so a lowercase marker such as "pm" becomes "PM".
            try {

                ((TextView) parentView.findViewById(R.id.tv_title_sample)).setText(LocStringUtil.getString(activity, R.string.HAND_DELIVER_CONFIRMATION_LBL_TAG));
                ((TextView) parentView.findViewById(R.id.tv_date_sent)).setText(sentSampleHand.getJSONObject("DateTime").getString("label"));
                Calendar cd = Lib.ApiStringToDate(sentSampleHand.getJSONObject("DateTime").getString("value"));
                tvSampleDate.setText(sdf.format(cd.getTime()).toUpperCase());

                ((TextView) parentView.findViewById(R.id.tv_status)).setText(sentSampleHand.getJSONObject("Status").getString("label"));
                tvSampleStatus.setText(sentSampleHand.getJSONObject("Status").getString("value"));
                ((TextView) parentView.findViewById(R.id.tv_name)).setText(sentSampleHand.getJSONObject("SampleName").getString("label"));
                tvSampleName.setText(sentSampleHand.getJSONObject("SampleName").getString("value"));
                ((TextView) parentView.findViewById(R.id.tv_order_id)).setText(sentSampleHand.getJSONObject("SKU").getString("label"));
                // The order-id row is reused to show the SKU in this mode.
                tvSampleOrderId.setText(sentSampleHand.getJSONObject("SKU").getString("value"));
                ((TextView) parentView.findViewById(R.id.tv_prospect_info_label)).setText(LocStringUtil.getString(activity, R.string.PROSPECT_INFO_LBL_TAG));
                ((TextView) parentView.findViewById(R.id.tv_name_label)).setText(sentSampleHand.getJSONObject("ProspectName").getString("label"));
                tvSampleProspectName.setText(sentSampleHand.getJSONObject("ProspectName").getString("value"));
                ((TextView) parentView.findViewById(R.id.tv_email_label)).setText(sentSampleHand.getJSONObject("ProspectEmail").getString("label"));
                tvSampleProspectEmail.setText(sentSampleHand.getJSONObject("ProspectEmail").getString("value"));
                ((TextView) parentView.findViewById(R.id.tv_telephone_label)).setText(sentSampleHand.getJSONObject("ProspectTelephone").getString("label"));
                tvSampleProspectTelephone.setText(sentSampleHand.getJSONObject("ProspectTelephone").getString("value"));


                // The tracking, cancel, edit and address controls belong only to mailed samples
                // and are hidden here.
                llTrackingInfo.setVisibility(View.GONE);
                btnActionCancelSample.setVisibility(View.GONE);
                btnActionEditShippingAddress.setVisibility(View.GONE);
                llTrackingInfo.setVisibility(View.GONE);
                parentAddress.setVisibility(View.GONE);

                ViewCompat.setBackgroundTintList(btnActionViewProspectDetails, ColorStateList.valueOf(Branding.clientColor));
                // From the list, the button opens the prospect through the listener without a
                // sample object. Otherwise it becomes a Done button that runs onBackPressed, which
                // asks the listener to refresh.
                if(isList) {
                    btnActionViewProspectDetails.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {

                            if (listener != null)
                                listener.onActionSelected(-1, SentSampleAction.VIEW_SAMPLE_PROSPECT);
                        }
                    });
                    btnActionViewProspectDetails.setText(LocStringUtil.getString(activity, R.string.VIEW_PROSPECT_DETAILS_LBL_TAG));

                }else{
                    btnActionViewProspectDetails.setText(LocStringUtil.getString(activity, R.string.DONE_LBL_TAG));

                    btnActionViewProspectDetails.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {

                            onBackPressed();
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called at the end of every redraw in both modes, including those after a cancel or an
        // address edit.
        onReady();
    }

    private void cancelSample() {
        // The title and the no-action callback are null. The yes callback takes the dialog from
        // the clicked view's tag, cancels it, and only then sends the request.
        Lib.ShowAlertDialog(activity, null, LocStringUtil.getString(activity, R.string.SURE_TO_CANCEL_LBL_TAG),
                LocStringUtil.getString(activity, R.string.YES_LBL_TAG),
                LocStringUtil.getString(activity, R.string.NO_LBL_TAG), new OnOneClickListener() {
                    @Override
                    public void onOneClick(View dialogView) {
                        ((Dialog) dialogView.getTag()).cancel();
                        cancelSampleServerSide();
                    }
                },
                null);
    }

    private void cancelSampleServerSide() {
        // The request carries the sample's history id under the cancel message type. The helper is
        // kept in a field so onDestroyView can stop the call.
        RequestObject requestObject = new RequestObject(SampleHistoryCancelMessage.create(sentSample.getSampleHistoryId()), Constants.MsgTypeSamplesCancel);
        serviceApiHelperCancelSample = ServiceApiHelper.getInstance(activity);
        // Success goes to onCancelSample. A server message failure passes its text to onFailure,
        // and an HTTP failure passes null.
        serviceApiHelperCancelSample.enqueue(requestObject, true, new ServiceApiHelper.CallBack<JSONObject>() {
            @Override
            public void onMsgReceive(JSONObject jsonObject) {
                onCancelSample(jsonObject);
            }

            @Override
            public void onMsgFailure(String errorMessage) {
                onFailure(errorMessage);
            }

            @Override
            public void onHttpFailure() {
                onFailure(null);
            }
        });
    }


    private void onCancelSample(JSONObject jsonMainObj)
    {
        try {
            // A value of -1 tells the listener that the server reported no remaining credits.
            double credits = -1;
            // Any server text is shown to the user before the sample is updated.
            if (jsonMainObj.has("Text")) {
                String text = jsonMainObj.getString("Text");
                Lib.ShowSimpleAlertDialog(activity, text);
            }

            if (jsonMainObj.has("CreditsRemaining")) {
                credits = jsonMainObj.getDouble("CreditsRemaining");
            }

            // Only the fields present in the response are copied into the sample. Missing keys
            // leave the old status, code and button label in place.
            if(jsonMainObj.has("StatusLbl"))
            {
                this.sentSample.setStatus(jsonMainObj.getString("StatusLbl"));
            }
            if(jsonMainObj.has("StatusCode"))
            {
                this.sentSample.setStatusCode(jsonMainObj.getString("StatusCode"));
            }
            if(jsonMainObj.has("ButtonLbl"))
            {
                this.sentSample.setButtonLbl(jsonMainObj.getString("ButtonLbl"));
            }

            // The redraw uses the new status code, so the cancel and edit buttons disappear once
            // the code is no longer "S".
            setDataToViews();

            if (listener != null)
                listener.onActionSelected(this.sentSample, credits, SentSampleAction.CANCELLED_SAMPLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onFailure(String errorMessage) {
        try {

            // The progress indicator is removed before deciding how to report the error.
            Lib.RemoveProgress();

            // When the app is not visible, no dialog is shown. Instead the inherited pendingPop
            // flag is set.
            if (NmApplication.isActivityVisible()) {

                Lib.ShowErrorAlertDialog(activity, errorMessage, false);

            } else {
                pendingPop = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void editSampleAddress() {
        // The edit fragment receives the current sample and the states string. Its callback
        // replaces sentSample with the edited sample, redraws, and reports UPDATED_SAMPLE with -1
        // credits.
        SamplesSentDetailEditFragment samplesSentDetailEditFragment = SamplesSentDetailEditFragment.newInstance(sentSample, statesStr);
        samplesSentDetailEditFragment.setListener(sentSample -> {
            this.sentSample = sentSample;
            setDataToViews();

            if (listener != null)
                listener.onActionSelected(this.sentSample, -1, SentSampleAction.UPDATED_SAMPLE);

        });
        // Passes true as the third argument to FragmentUtil.add.
        FragmentUtil.add(activity, samplesSentDetailEditFragment, true);
    }

    /**
     * Must be called for the actions to be reported. onDestroyView clears it, so a new view needs
     * it set again.
     */
    public void setListener(SamplesSentDetailFragmentListener listener) {
        this.listener = listener;
    }



    @Override
    public void updateBranding() {
        super.updateBranding();

        // Reapplies the current branding colors to views that already exist. It relies on the
        // views being bound, so it is only usable between onCreateView and onDestroyView.
        initBranding();

    }

    private void initBranding() {
        tvTrackingNumber.setLinkTextColor(CustomColor.make(Branding.appAccentColor).getDarkColor());
        ViewCompat.setBackgroundTintList(btnActionCancelSample, ColorStateList.valueOf(Branding.clientColor));
        ViewCompat.setBackgroundTintList(btnActionViewProspectDetails, ColorStateList.valueOf(Branding.clientColor));
        ViewCompat.setBackgroundTintList(btnActionEditShippingAddress, ColorStateList.valueOf(Branding.clientColor));
    }


    /**
     * These are the events passed to the listener's onActionSelected. Only CANCELLED_SAMPLE
     * carries a credits value from the server; the others pass -1.
     */
    public enum SentSampleAction
    {
        UPDATED_SAMPLE,
        CANCELLED_SAMPLE,
        VIEW_SAMPLE_PROSPECT;

    }
}
