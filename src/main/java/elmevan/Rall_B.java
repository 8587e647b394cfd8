/*
 * Lets the user create or edit a circular safe region on an AMap map, using the camera centre as
 * the region centre. The radius is kept in metres and can be set by a SeekBar or by the minus and
 * plus buttons. draw() resizes the overlay view ll_sosarea so it shows that circle at the current
 * zoom. Reverse geocoding fills tv_address, and search tips move the camera to a chosen place. The
 * submit button sends the shared fields (centre, radius, name, address, in/out flags) through
 * ApiUtil.saveSafeRegion; a non-empty regionid from newInstance switches the screen into edit
 * mode.
 */
package elmevan;

import activity.SonActivity;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bean.MessageForSimple;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.adapter.SearchAdapter;

/**
 * 安全区编辑
 * 
 * 
 */
public class Rall_B extends BackHandledFragment implements
		AMap.OnMyLocationChangeListener, Inputtips.InputtipsListener {
	private View rootView;
	private TextureMapView mapView;
	private AMap aMap;
	private View ll_sosarea;
	private TextView tv_radius;
	private TextView tv_address;
	private ImageView iv_in;
	private ImageView iv_out;
	private View ll_search;
	private EditText et_search;
	private ListView lv_searchlist;
	private int mode = 0;
	private int road = 0;
	/**
	 * Region radius in metres, default 100; the SeekBar maps progress 0 to 100 and the buttons
	 * keep it within 100 to 1000.
	 */
	private int radius = 100;
	/**
	 * Kept as the strings "true" or "false" because they are sent to the API exactly as stored.
	 */
	private String isin = "true";
	private String isout = "true";
	/**
	 * Empty or null means a new region is being created; any other value means an existing region
	 * is being edited.
	 */
	private String regionid = "";
	/**
	 * Region centre as strings; set from the arguments, then overwritten on every camera move.
	 */
	private String centerLat = "";
	private String centerLng = "";
	private String name = "";
	/**
	 * Backing list shared with the search adapter; onGetInputtips refills it in place.
	 */
	List<Tip> mlist = new ArrayList<Tip>();
	private SearchAdapter adapter;
	private GeocodeSearch geocoderSearch;
	private SeekBar timeline;
	/**
	 * Last device fix; 0,0 means no fix has arrived yet.
	 */
	private double lat = 0, lng = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.fragment_rall_b, null);
		mapView = (TextureMapView) rootView.findViewById(R.id.map);
		// Map lifecycle calls are forwarded from this fragment here and in onResume, onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);// 必须要写
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Arguments come from newInstance; in edit mode the stored values replace the defaults
		// before initView reads radius.
		regionid = getArguments().getString("regionid");
		if (regionid != null && !regionid.equals("")) {
			// 编辑安全区
			centerLat = getArguments().getString("centerLat");
			centerLng = getArguments().getString("centerLng");
			name = getArguments().getString("name");
			isin = getArguments().getString("isin");
			isout = getArguments().getString("isout");
			// The radius arrives as text, for example "300" becomes 300.
			radius = Integer.valueOf(getArguments().getString("radius"));
		}
		initView();
		initMapView();
		return rootView;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		rootView.findViewById(R.id.tv_login).setOnClickListener(listener);
		rootView.findViewById(R.id.tv_myaddress).setOnClickListener(listener);
		ll_sosarea = rootView.findViewById(R.id.ll_sosarea);
		tv_radius = (TextView) rootView.findViewById(R.id.tv_radius);
		tv_address = (TextView) rootView.findViewById(R.id.tv_address);
		iv_in = (ImageView) rootView.findViewById(R.id.iv_in);
		iv_out = (ImageView) rootView.findViewById(R.id.iv_out);
		ll_search = rootView.findViewById(R.id.ll_search);
		rootView.findViewById(R.id.tv_cancel).setOnClickListener(listener);
		rootView.findViewById(R.id.tv_search).setOnClickListener(listener);
		iv_in.setOnClickListener(listener);
		iv_out.setOnClickListener(listener);
		rootView.findViewById(R.id.iv_subtract).setOnClickListener(listener);
		rootView.findViewById(R.id.iv_plus).setOnClickListener(listener);
		tv_radius.setText(radius + getResources().getString(R.string.mi));
		timeline = (SeekBar) rootView.findViewById(R.id.timeline);
		timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seek) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {
			}

			@Override
			public void onProgressChanged(SeekBar seek, int progress,
					boolean fromUser) {
				Log.d("seekbar", progress + "");
				// Progress is offset by the 100 m minimum, so progress 250 gives 350 m. This also
				// fires for programmatic setProgress calls, so the buttons and edit mode reach
				// draw() through here.
				radius = progress + 100;
				tv_radius.setText(radius
						+ getResources().getString(R.string.mi));
				draw();
			}
		});
		lv_searchlist = (ListView) rootView.findViewById(R.id.lv_searchlist);
		et_search = (EditText) rootView.findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each text change sends a fresh asynchronous tip request for the whole trimmed
				// text, with no city limit. Results arrive in onGetInputtips.
				InputtipsQuery inputquery = new InputtipsQuery(et_search
						.getText().toString().trim(), "");
				inputquery.setCityLimit(false);
				Inputtips inputTips = new Inputtips(getActivity(), inputquery);
				inputTips.setInputtipsListener(Rall_B.this);
				inputTips.requestInputtipsAsyn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		adapter = new SearchAdapter(getActivity(), mlist);
		lv_searchlist.setAdapter(adapter);
		lv_searchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves the camera to the tip's point and geocodes it. getPoint is non-null here
				// because onGetInputtips drops tips without a point, and the camera listener then
				// updates the centre fields.
				getAddress(mlist.get(position).getPoint().getLatitude(), mlist
						.get(position).getPoint().getLongitude());
				ll_search.setVisibility(View.GONE);
				// Fades the search panel out over 250 ms and hides the keyboard, matching the
				// cancel button.
				AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.1f);
				hideAnimation.setDuration(250);
				ll_search.setAnimation(hideAnimation);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(),0);
			}
		});
	}

	private void initMapView() {
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		initGeocoder();
		aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent motionEvent) {
				// Redraws on touch so the overlay follows scale changes during pinch zoom.
				draw();// 重新绘制
			}
		});
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// 只查询地址，不移动地图
				LatLonPoint latLonPoint = new LatLonPoint(
						cameraPosition.target.latitude,
						cameraPosition.target.longitude);
				// Looks up the address within 200 m of the final camera centre; the result lands
				// in tv_address through the listener set in initGeocoder.
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
						GeocodeSearch.AMAP);
				geocoderSearch.getFromLocationAsyn(query);
				draw();
			}

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Tracks the centre continuously, so a submit always sends the latest camera
				// centre as the region centre.
				centerLng = cameraPosition.target.longitude + "";
				centerLat = cameraPosition.target.latitude + "";
			}
		});// 中心触发监听
		aMap.setOnMyLocationChangeListener(this);
		locationBlue();
		// Edit mode restores the check icons, the radius label and the slider position, then moves
		// the camera to the stored centre.
		if (regionid != null && !regionid.equals("")) {
			iv_in.setImageResource(isin.equals("true") ? R.mipmap.rall_checked
					: R.mipmap.rall_unchecked);
			iv_out.setImageResource(isout.equals("true") ? R.mipmap.rall_checked
					: R.mipmap.rall_unchecked);
			tv_radius.setText(radius + getResources().getString(R.string.mi));
			// For example, a radius of 300 gives progress 200, and onProgressChanged then sets
			// radius back to 300 and redraws.
			timeline.setProgress(radius - 100);
			((EditText) rootView.findViewById(R.id.et_rallname)).setText(name);
			getAddress(Double.valueOf(centerLat), Double.valueOf(centerLng));
		}
	}

	/**
	 * 设置定位蓝点样式
	 */
	public void locationBlue() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// Fully transparent stroke and fill, together with a transparent icon, hide the location
		// layer; it is kept only to receive fixes.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_transparency));// 设置小蓝点的图标
		myLocationStyle.anchor(0.5f, 0.8f);
		myLocationStyle.myLocationType(1);
		// A new fix is requested every 10000 ms, and each one reaches onMyLocationChange.
		myLocationStyle.interval(10000);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	// 画圆
	public void draw() {
		// The diameter in pixels is twice the radius divided by metres per pixel. For example, 300
		// m at 2.0 m/px gives a 300 px square, and the float is truncated to an int.
		float scale = aMap.getScalePerPixel();// 单位一个像素长度实际对应的米
		float diameter = radius * 2 / scale;
		// The cast requires ll_sosarea to sit inside a LinearLayout.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ll_sosarea
				.getLayoutParams();
		linearParams.height = (int) diameter;
		linearParams.width = (int) diameter;
		ll_sosarea.setLayoutParams(linearParams);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_in:// 进入提醒
				// Each tap flips both the flag string and its icon, so the two stay in sync.
				if (isin.equals("true")) {
					iv_in.setImageResource(R.mipmap.rall_unchecked);
					isin = "false";
				} else {
					iv_in.setImageResource(R.mipmap.rall_checked);
					isin = "true";
				}
				break;
			case R.id.iv_out:// 离开提醒
				if (isout.equals("true")) {
					iv_out.setImageResource(R.mipmap.rall_unchecked);
					isout = "false";
				} else {
					iv_out.setImageResource(R.mipmap.rall_checked);
					isout = "true";
				}
				break;
			case R.id.iv_subtract:// 半径减
				// Steps down 100 m but not below 100; for example, 350 becomes 250 and 100 stays
				// at 100.
				if (radius > 100) {
					radius = radius - 100;
				}

				// Syncs the slider, whose listener recomputes radius as progress plus 100 and
				// redraws. If the value did not change, no callback fires.
				timeline.setProgress(radius - 100);
				break;
			case R.id.iv_plus:// 半径加
				// Steps up 100 m and caps at 1000; for example, 950 becomes 1050 and is then
				// clamped to 1000.
				if (radius < 1000) {
					radius = radius + 100;
					if(radius > 1000){
						radius = 1000;
					}
				}

				timeline.setProgress(radius - 100);
				break;
			case R.id.tv_myaddress:
				// Recentres on the last fix at zoom 16, but only after a fix has arrived.
				if (lat != 0 && lng != 0) {
					aMap.moveCamera(CameraUpdateFactory
							.newCameraPosition(new CameraPosition(new LatLng(
									lat, lng), 16f, 0, 0)));
				}
				break;
			case R.id.tv_search:
				// 搜索
				ll_search.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(0.1f,1.0f);
				animation.setDuration(250);
				ll_search.setAnimation(animation);
				// Focus must be requested before showSoftInput so the keyboard attaches to the
				// search field.
				et_search.setFocusable(true);
				et_search.setFocusableInTouchMode(true);
				et_search.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et_search.getContext()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_search,0);
				break;
			case R.id.tv_cancel:// 取消
				ll_search.setVisibility(View.GONE);
				AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.1f);
				hideAnimation.setDuration(250);
				ll_search.setAnimation(hideAnimation);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(),0);
				break;
			case R.id.tv_login:// 提交
				// An empty regionid asks the server to create a region; otherwise the existing one
				// is updated. The address sent is whatever geocoding last wrote to tv_address.
				ApiUtil.getApiService()
				.saveSafeRegion(
						DemoApplication.getToken(),
						DemoApplication.getDeviceid(),
						regionid,
						centerLng,
						centerLat,
						radius + "",
						((EditText) rootView.findViewById(R.id.et_rallname))
								.getText().toString(),
						tv_address.getText().toString(), isin, isout)
				.enqueue(new Callback<MessageForSimple>() {
					@Override
					public void onResponse(
							Call<MessageForSimple> call,
							Response<MessageForSimple> response) {
						try {
							MessageForSimple entity = response.body();
							// Code "10008" is treated as success and closes the screen; any other
							// code shows the server message. Exceptions, such as a null body, are
							// only printed.
							if (entity.getCode().equals("10008")) {
								((SonActivity) getActivity()).backTask();
							} else {
								Toast.makeText(getActivity(),
										entity.getMsg(), Toast.LENGTH_LONG)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Call<MessageForSimple> call,
							Throwable t) {
						// Skips the toast once the fragment is detached, since getResources would
						// need an attached context.
						if (!isAdded()) return;
						Toast.makeText(
								getActivity(),
								getResources().getString(R.string.error),
								Toast.LENGTH_LONG).show();
					}
				});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * All values are passed as strings; a null or empty regionid opens the screen in create mode.
	 */
	public static Rall_B newInstance(String regionid, String centerLat,
			String centerLng, String name, String isin, String isout,
			String radius) {
		Rall_B fragment = new Rall_B();
		Bundle bundle = new Bundle();
		bundle.putString("regionid", regionid);
		bundle.putString("centerLat", centerLat);
		bundle.putString("centerLng", centerLng);
		bundle.putString("name", name);
		bundle.putString("isin", isin);
		bundle.putString("isout", isout);
		bundle.putString("radius", radius);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	private void initGeocoder() {
		geocoderSearch = new GeocodeSearch(getActivity());
		// One listener serves both getAddress and onCameraChangeFinish, and it only writes
		// tv_address.
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// Results that arrive after detach are dropped.
				if (!isAdded()) return;
				if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 返回1000为成功
					if (result != null
							&& result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress().getFormatAddress() != null) {
						tv_address.setText(result.getRegeocodeAddress()
								.getFormatAddress());
					} else {

						Toast.makeText(getActivity(), "无数据", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// On failure, shows the raw AMap return code.
					Toast.makeText(getActivity(), "" + rCode, Toast.LENGTH_LONG)
							.show();// 失败时弹出服务返回码
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});
	}

	@Override
	public void onMyLocationChange(Location location) {
		if (location != null) {
			// Only the first fix centres the map; later ones (every 10 s) keep the centre the
			// user has chosen.
			if (lat == 0 && lng == 0) {
				// In edit mode, the first fix recentres on the stored region centre instead of the
				// device position.
				if (regionid != null && !regionid.equals("")) {
					getAddress(Double.parseDouble(centerLat),
							Double.parseDouble(centerLng));
				} else {
					getAddress(location.getLatitude(), location.getLongitude());
				}
			}
			// Stored on every fix so the my-address button can recentre on it.
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
	}

	/**
	 * 移动地图到该经纬度并查询地址
	 * 
	 * @param lat
	 * @param lng
	 */
	public void getAddress(double lat, double lng) {
		// Moves the camera at zoom 16, then starts a reverse-geocode query within 200 m. The
		// centre fields are updated by the camera listener, not here.
		aMap.moveCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 16f,
						0, 0)));
		// 开启地址编码查询
		LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示地址坐标，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);
	}
	public void editor(){
		
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Map state is saved into the same bundle that onCreateView later passes to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onGetInputtips(List<Tip> list, int rCode) {
		// A null list leaves the previous tips shown. rCode is not checked, and tips lacking a POI
		// id or a point are dropped so that onItemClick can use getPoint.
		if (list != null) {
			mlist.clear();
			for (Tip t : list) {
				if (t.getPoiID() != null && t.getPoint() != null) {
					mlist.add(t);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
