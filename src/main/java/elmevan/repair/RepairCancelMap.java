/*
 * Shows one cancelled repair order, read from the server by orderId once the map has loaded. The
 * map centres on the owner's reported point with a labelled marker, the owner's address is shown,
 * and the repairer's nickname appears only if one is attached. Nothing on the screen sends
 * changes. The map view gets each lifecycle call forwarded from the fragment.
 */
package elmevan.repair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

/**
 * 报修详情 of a cancelled repair order: where it was reported, its address and the repairer who had
 * taken it, if any. Nothing can be changed.
 */
public class RepairCancelMap extends BackHandledFragment {
    private View rootView;
    private TextureMapView mapView;
    private AMap aMap;
    private String orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching it, so the layout's own sizes apply.
        rootView = inflater.inflate(R.layout.fragment_repaircancelmap, container, false);
        orderId = getArguments().getString("orderId");
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("报修详情");
        mapView = (TextureMapView) rootView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        // As in RepairMap, the order is read once the map is ready for the marker.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                initData();
            }
        });
        return rootView;
    }

    private void initData() {
        ApiUtil.getApiService().orderstatus(DemoApplication.getToken(), orderId).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                // The answer may arrive after the screen is gone, when there is no activity or
                // resources to use.
                if (!isAdded()) return;
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        // The owner's entry holds both the address and the point where the order
                        // was reported.
                        EntityForSimple owner = entity.getData().getBikeOwner();
                        ((TextView) rootView.findViewById(R.id.tv_address)).setText(owner.getAddress());
                        // Without a repairer, the line keeps the layout's text.
                        if (entity.getData().getRepairer() != null) {
                            ((TextView) rootView.findViewById(R.id.tv_repairer)).setText("维修员：" + entity.getData().getRepairer().getNickname());
                        }
                        // The point comes as strings; one that is null or not a number throws and
                        // ends in the catch below, which shows the general error.
                        LatLng point = new LatLng(Double.valueOf(owner.getPoint().getLat()), Double.valueOf(owner.getPoint().getLon()));
                        // Markers from an earlier load are removed so only one is drawn.
                        aMap.clear();
                        // Zoom 16 with no tilt or bearing, centred on the reported point.
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, 16, 0, 0)));
                        initMarker(point, "抢修位置");
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The marker is the info-window layout with its title, as RepairMap draws it.
     */
    private void initMarker(LatLng point, String name) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
        ((TextView) view.findViewById(R.id.title)).setText(name);
        ((ImageView) view.findViewById(R.id.marker)).setImageResource(R.mipmap.icon_centerpoint);
        // fromView draws the inflated layout into a bitmap, and the anchor 0.5, 0.5 puts its
        // centre on the point.
        aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(view))
                .position(point)
                .anchor(0.5f, 0.5f));
    }

    /**
     * orderId is kept in the arguments and read again in onCreateView.
     */
    public static RepairCancelMap newInstance(String orderId) {
        RepairCancelMap fragment = new RepairCancelMap();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view needs these lifecycle calls from its host.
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
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed with the fragment rather than with its view.
        mapView.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // false lets the host go back.
        return false;
    }
}
