/*
 * Shows one event location on an embedded Google map, with a toolbar that offers a map-type picker
 * and a hand-off to Google Maps navigation. newInstance stores the coordinates as fragment
 * arguments, and onCreateView inflates the layout, reads them back, asks the child
 * SupportMapFragment for the map and wires the toolbar actions. Once onMapReady delivers the map,
 * gotoLocation places the marker and centres the camera. The map, the activity and the isSets
 * radio state are shared fields that the dialog and directions actions read, and onDestroyView
 * clears them.
 */
package com.pridalor.nm.view.events;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.view.ExtFragment;
import com.pridalor.nm.view.StartupActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapViewFragment extends ExtFragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs and null again after onDestroyView; gotoLocation and the type
     * dialog's OK handler both dereference it.
     */
    private GoogleMap mMap;
    private FragmentActivity activity;
    /**
     * Holds the choice from the type dialog: 0 means the normal map and any other value means
     * satellite, following the order of the labels passed to the dialog.
     */
    private int mapTypesIndex;

    /**
     * Holds two flags, one per dialog option in the same order, passed to the dialog as its
     * current selection: {true,false} means normal map and {false,true} means satellite.
     */
    private List<Boolean> isSets;

    /**
     * Stays 0.0 when no argument is given, which onMapReady treats as having no location to show.
     */
    private double eventLat = 0.0;
    private double eventLon = 0.0;

    /**
     * The coordinates go in the argument bundle rather than in fields, so the framework restores
     * them when it recreates the fragment.
     */
    public static MapViewFragment newInstance(double lat, double lon) {
        MapViewFragment fragment = new MapViewFragment();
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lon", lon);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_map_view, container, false);
        activity = getActivity();
        onReady();

        View toolBar = parentView.findViewById(R.id.toolbar);
        View viewAction1 = parentView.findViewById(R.id.view_action_1);
        View viewAction2 = parentView.findViewById(R.id.view_action_2);
        TextView tvLabel1 = parentView.findViewById(R.id.tv_label_1);
        TextView tvLabel2 = parentView.findViewById(R.id.tv_label_2);
        View containerToolBar = parentView.findViewById(R.id.fl_navigation_toolbar);
        View viewBack = parentView.findViewById(R.id.view_back);
        // The map lives in a child fragment declared in the layout, so it is looked up through the
        // child fragment manager; if it is absent, no map callback is registered.
        SupportMapFragment supportMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        if(supportMapFragment != null){
            supportMapFragment.getMapAsync(this);
        }

        Bundle extras = getArguments();
        // Bundle.getDouble returns 0.0 for a missing key, so a fragment created without
        // newInstance keeps the 0.0 defaults.
        if(extras != null){
            eventLat = extras.getDouble("lat");
            eventLon = extras.getDouble("lon");
        }

        // Starts on the normal map, which matches the default type of a new GoogleMap.
        isSets = new ArrayList<>(Arrays.asList(true, false));

        tvLabel1.setText(LocStringUtil.getString(activity, R.string.TYPE_LBL_TAG));
        tvLabel2.setText(LocStringUtil.getString(activity, R.string.DIRECTIONS_LBL_TAG));

        toolBar.setBackgroundColor(Branding.appTopToolbarColor);
        containerToolBar.setBackgroundColor(Branding.appTopToolbarColor);

        tvLabel1.setTextColor(Branding.appAccentColor);
        tvLabel2.setTextColor(Branding.appAccentColor);

        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeDialog();
            }
        });

        viewAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGetDirections();
            }
        });

        return parentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onCreateView also sets activity; this assignment covers the time between attach and view
        // creation.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;
        // Turns off the built-in map toolbar and tilt. Rotation stays on, and the compass shows
        // the heading once the map is rotated.
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.animateCamera(CameraUpdateFactory.zoomTo(17));

        // A marker needs both coordinates to be non-zero. For example, lat 48.2 with lon 0.0 is
        // skipped, and the camera then only gets the zoom-17 step above.
        if(eventLat != 0.0 && eventLon != 0.0) {
            gotoLocation();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Masks uiMode down to its night bits. Only a definite light or dark value triggers
        // handleDarkMode, and UI_MODE_NIGHT_UNDEFINED leaves the views as they are.
        int uiModeManager = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiModeManager == Configuration.UI_MODE_NIGHT_NO || uiModeManager == Configuration.UI_MODE_NIGHT_YES) {
            handleDarkMode();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Removes the top fragment through FragmentUtil only when FragmentUtil.amITop reports this
        // fragment, so a back press delivered while another fragment sits above it does nothing
        // here.
        if (FragmentUtil.amITop(activity, this)) {
            FragmentUtil.remove(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        // These fields are only valid between onCreateView and this call, and onCreateView sets
        // them again for a new view.
        mMap = null;
        activity = null;
        isSets = null;
        parentView = null;

        super.onDestroyView();
    }

    private void handleDarkMode() {
        // Passes the root layout to StartupActivity.setColorToImages, so parentView must still be
        // set.
        StartupActivity.setColorToImages((ViewGroup) parentView);
    }

    private void gotoLocation(){
        LatLng position = new LatLng(eventLat, eventLon);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(position)
                .title("");
        // The cast requires ic_marker to resolve to a BitmapDrawable. The bitmap is scaled to 150
        // by 150 pixels without filtering before it becomes the marker icon.
        Bitmap icon = ((BitmapDrawable) ContextCompat.getDrawable(activity, R.drawable.ic_marker)).getBitmap();
        Bitmap markerIcon = Bitmap.createScaledBitmap(icon, 150, 150, false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
        mMap.addMarker(markerOptions);
        // Centres on the event at zoom 17, the same level that onMapReady zooms to before this
        // call.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
        markerIcon.recycle();
    }

    private void showTypeDialog(){
        ArrayList<String> listString = new ArrayList<>(Arrays.asList(LocStringUtil.getString(activity, R.string.MAP_LBL_TAG), LocStringUtil.getString(activity, R.string.MAP_SATELLITE_TYPE_LBL_TAG)));
        // Reset each time the dialog opens, so pressing OK without touching a radio button selects
        // the normal map.
        mapTypesIndex = 0;
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View rb = group.findViewById(checkedId);
                // Reads the option index stored as the checked button's tag; the cast requires
                // that tag to be an Integer.
                mapTypesIndex = (int) rb.getTag();
            }
        };

        OnOneClickListener btnListenerOK = new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Switches only when the type actually changes, and rewrites isSets to match so
                // the next dialog opens with the current type checked. For example, on satellite,
                // choosing index 0 sets MAP_TYPE_NORMAL and isSets becomes {true,false}.
                if(mapTypesIndex == 0){
                    if(mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE){
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        isSets = new ArrayList<>(Arrays.asList(true, false));
                    }
                }else{
                    if(mMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        isSets = new ArrayList<>(Arrays.asList(false, true));
                    }
                }
                ((Dialog)v.getTag()).dismiss();
            }
        };

        // The two labels share their order with the isSets flags and the mapTypesIndex values:
        // index 0 is normal and index 1 is satellite.
        Lib.ShowAlertDialogWithRadioButton(activity, LocStringUtil.getString(activity, R.string.MAP_TYPE_LBL_TAG), LocStringUtil.getString(activity, R.string.OK_LBL_TAG), LocStringUtil.getString(activity, R.string.CANCEL_LBL_TAG), listString, isSets, checkedChangeListener, btnListenerOK, null);
    }

    private void showGetDirections() {
        openGoogleMapsWithDirections(eventLat,eventLon);
    }

    private void openGoogleMapsWithDirections(Double destLatitude, Double destLongitude) {
        Bundle params = new Bundle();
        // String concatenation uses Double's decimal form; for example, 48.2 and 16.37 give
        // "48.2,16.37", which becomes the q value of the navigation URI.
        String pointLatLng = destLatitude+","+destLongitude;
        PackageManager pm = activity.getPackageManager();
        try{
            // Checks that the Google Maps package is installed. If it is not,
            // NameNotFoundException is caught and the tap does nothing.
            PackageInfo info = pm.getPackageInfo("com.google.android.apps.maps", PackageManager.GET_ACTIVITIES);
            if(info != null){
                params.putString("app_name","maps");
                // The google.navigation scheme asks Google Maps to start turn-by-turn navigation
                // to the q point.
                String uri = "google.navigation:q=" + pointLatLng;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        }catch (PackageManager.NameNotFoundException ignored){
        }
    }

    @Override
    public void updateBranding() {
        super.updateBranding();

        View toolBar = parentView.findViewById(R.id.toolbar);
        TextView tvLabel1 = parentView.findViewById(R.id.tv_label_1);
        TextView tvLabel2 = parentView.findViewById(R.id.tv_label_2);
        View containerToolBar = parentView.findViewById(R.id.fl_navigation_toolbar);

        toolBar.setBackgroundColor(Branding.appTopToolbarColor);
        containerToolBar.setBackgroundColor(Branding.appTopToolbarColor);

        tvLabel1.setTextColor(Branding.appAccentColor);
        tvLabel2.setTextColor(Branding.appAccentColor);
    }
}
