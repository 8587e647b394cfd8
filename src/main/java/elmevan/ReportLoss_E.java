/*
 * Lets the user pick a place by dragging a map. The camera centre is kept in lat and lng as it
 * moves, and each time the camera stops, its address is looked up and shown. The start point comes
 * from the arguments, or from one location fix of the phone when they are empty. Typing in the
 * search box asks for input tips; picking one hides the list and moves the camera there, which
 * also looks up the address. 确定 hands address, lat and lng to the static listener and returns,
 * refusing while no address has been found.
 */
package elmevan;

import activity.SonActivity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;
import java.util.List;

import util.adapter.SearchAdapter;

/**
 * 选择地址: the map's centre is the picked place and its address is looked up whenever the map
 * stops; a search box moves the map to a suggested place. The start is the given point, or the
 * phone's location when none is given.
 */
public class ReportLoss_E extends BackHandledFragment implements Inputtips.InputtipsListener {
    private View rootView;
    private TextureMapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    private AMapLocationClient locationClient;
    private EditText et_search;
    private ListView lv_searchlist;
    private TextView tv_address;
    private SearchAdapter adapter;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<Tip> mlist = new ArrayList<Tip>();
    /**
     * Empty until the first reverse-geocode result, which is how 确定 knows a place has been found.
     */
    private String address = "";
    private String lat = "";
    private String lng = "";
    /**
     * Static like the other pickers' listeners: the latest newInstance call sets it.
     */
    private static CallBackListener mcall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_reportloss_e, null);
        mapView = (TextureMapView) rootView.findViewById(R.id.map);
        // The map view needs each lifecycle call forwarded, starting here before getMap; the
        // overrides below forward the rest.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Missing keys read as "", which initMapView takes as no start point.
        lat = getArguments().getString("lat", "");
        lng = getArguments().getString("lng", "");
        initView();
        initMapView();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("选择地址");
        tv_address = (TextView) rootView.findViewById(R.id.tv_address);
        rootView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once any lookup has succeeded, the address is never cleared again, so this check
                // only blocks before the first result.
                if (address.equals("")) {
                    Toast.makeText(getActivity(), "请等待定位", Toast.LENGTH_LONG).show();
                    return;
                }
                hideKeyboard();
                // lat and lng are the centre as last written by onCameraChange or getAddress, in
                // Double's string form such as "30.5".
                mcall.listener(address, lat, lng);
                ((SonActivity) getActivity()).backTask();
            }
        });
        lv_searchlist = (ListView) rootView.findViewById(R.id.lv_searchlist);
        et_search = (EditText) rootView.findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends a new asynchronous query for the whole trimmed text with no
                // city, and setCityLimit(false) keeps results from being limited to one city.
                // Answers arrive in onGetInputtips.
                InputtipsQuery inputquery = new InputtipsQuery(et_search.getText().toString().trim(), "");
                inputquery.setCityLimit(false);
                Inputtips inputTips = new Inputtips(getActivity(), inputquery);
                inputTips.setInputtipsListener(ReportLoss_E.this);
                inputTips.requestInputtipsAsyn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        adapter = new SearchAdapter(getActivity(), mlist);
        lv_searchlist.setAdapter(adapter);
        lv_searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mlist directly because the adapter was built on that same list.
                LatLonPoint point = mlist.get(position).getPoint();
                lv_searchlist.setVisibility(View.GONE);
                hideKeyboard();
                moveTo(point.getLatitude(), point.getLongitude());
            }
        });
    }

    private void initMapView() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // The lookup may answer after the screen has left, when there is no activity for
                // the toast or live views.
                if (!isAdded()) return;
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        address = result.getRegeocodeAddress().getFormatAddress();
                        tv_address.setText(address);
                    } else {
                        Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any failing result code is shown as its bare number.
                    Toast.makeText(getActivity(), "" + rCode, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The centre is what is handed back.
                lat = cameraPosition.target.latitude + "";
                lng = cameraPosition.target.longitude + "";
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only the end of a move triggers a lookup, so dragging does not send one query
                // per frame.
                getAddress(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }
        });
        // Both arguments must be non-empty to be used; otherwise the location client supplies the
        // start.
        if (lat != null && !lat.equals("") && lng != null && !lng.equals("")) {
            moveTo(Double.parseDouble(lat), Double.parseDouble(lng));
        } else {
            initLocation();
        }
    }

    /**
     * Moves the map to the point and looks up its address.
     */
    private void moveTo(double lat, double lng) {
        // Zoom 16, no tilt and no bearing.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 16f, 0, 0)));
        getAddress(lat, lng);
    }

    private void getAddress(double lat, double lng) {
        // Stored as strings so a lookup started by moveTo also updates what 确定 hands back.
        this.lat = lat + "";
        this.lng = lng + "";
        // 200 is the search radius in metres around the point; GeocodeSearch.AMAP states that the
        // coordinates are in the map's own system.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * One fix of the phone's location moves the map there.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getActivity());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);
        // One fix only, so the client stops by itself; it is still destroyed in onDestroyView.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                // A failed fix leaves the map where it was and address empty, so 确定 keeps asking
                // to wait until the user moves the map and a lookup succeeds.
                if (loc != null && loc.getErrorCode() == 0) {
                    moveTo(loc.getLatitude(), loc.getLongitude());
                }
            }
        });
        locationClient.startLocation();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // Only tips with a place can move the map.
        if (list != null) {
            // A null list leaves the shown suggestions untouched.
            mlist.clear();
            for (Tip t : list) {
                if (t.getPoiID() != null && t.getPoint() != null) {
                    mlist.add(t);
                }
            }
            adapter.notifyDataSetChanged();
            // An empty filtered list hides the drop-down instead of showing it blank.
            lv_searchlist.setVisibility(mlist.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called before the map moves or the screen leaves, so the keyboard does not stay over the
        // map.
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }

    public static ReportLoss_E newInstance(CallBackListener call) {
        // With no start point, the map starts from the phone's location.
        return newInstance(call, "", "");
    }

    /**
     * lat and lng may be "": the map then starts at the phone's location.
     */
    public static ReportLoss_E newInstance(CallBackListener call, String lat, String lng) {
        ReportLoss_E fragment = new ReportLoss_E();
        Bundle bundle = new Bundle();
        bundle.putString("lat", lat);
        bundle.putString("lng", lng);
        fragment.setArguments(bundle);
        mcall = call;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded because TextureMapView needs its host's lifecycle calls.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when a start point was given, since only initLocation creates the client; it is
        // nulled so a later teardown does not destroy it twice.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed with the fragment, not with its view.
        mapView.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // false lets the host go back without handing a pick on.
        return false;
    }

    /**
     * Receives the chosen address and the centre's latitude and longitude as decimal strings.
     */
    public interface CallBackListener {
        void listener(String address, String lat, String lng);
    }
}
