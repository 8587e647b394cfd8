/*
 * Shows a device's recorded track on an AMap map and replays it by animating a car marker from
 * point to point. A preset range button or the custom date panel calls initData, which fetches the
 * points over Retrofit, fills tracks and mDatas in parallel, and calls drawline to redraw the
 * route, the end markers, the car marker and its time label. Playback, the seek bar and the
 * handler share index, istop and speedFactor. moveCar animates one segment and, when it ends,
 * chains the next while istop is false; handler message 101 puts everything back at the first
 * point. The fragment forwards its lifecycle callbacks to the map view.
 */
package elmevan;

import activity.SonActivity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;
import bean.MessageForSimpleList;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import service.ApiUtil;

import util.DateUtils;
import util.dialog.DialogMyDatePicker;

/**
 * 轨迹查询
 */
public class Track extends BackHandledFragment
{
	/**
	 * Layout inflated in onCreateView; every view lookup in this class goes through it.
	 */
	private View rootView;
	private TextureMapView mapView;
	/**
	 * Taken from mapView in onCreateView. All drawing, camera moves and clears go through it.
	 */
	private AMap aMap;
	/**
	 * Toggled between 0 (normal map) and 1 (satellite) by the iv_mapmode click.
	 */
	private int mode = 0;// 默认地图模式标记
	private int road = 0;// 默认路况标记
	/**
	 * Measured natural height of the date panel, used as the slide distance in showCalendar and
	 * hideCalendar.
	 */
	private int calendarHeight = 0;
	private TextView tv_time1, tv_time2, tv_time3, tv_time4, tv_time5;
	private int i = 0;
	private View ll_calendar;// 选择日期弹窗
	private SeekBar timeline;// 进度条
	private String starttime, endtime;// 轨迹开始结束时间
	/**
	 * Only ever 1 or 2, set by the tv_speed toggle; it divides each segment's animation duration.
	 */
	private int speedFactor = 1;// 回放速度
	/**
	 * Stays null until the first successful load, then is replaced as a whole on each load; index
	 * points into it during playback and seeking.
	 */
	private List<LatLng> tracks = null;// 轨迹数据
	/**
	 * Kept in step with tracks: element i holds the report time shown for point i of tracks.
	 */
	private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
	private TextView tv_starttime, tv_endtime, tv_speed;
	private ImageView iv_play;//开始暂停
	/**
	 * markerCar is the moving car icon. infoMarker is a second marker whose icon is a rendered
	 * time label; drawline recreates both, and the playback and seek code moves them together.
	 */
	private Marker markerCar = null, infoMarker = null;
	private Polyline polyline;
	/**
	 * Index of the point the next segment animates to during playback; after a seek it is the
	 * point on display. Message 101 resets it to 0.
	 */
	private int index = 0;
	private View ll_starttime, ll_endtime;
	/**
	 * When true, moveCar stops chaining after the running segment ends; pausing, touching the seek
	 * bar and the reset all set it.
	 */
	private boolean istop = false;
	/**
	 * Created in initView and released in onPause.
	 */
	private PowerManager.WakeLock mWakeLock;         //电源锁
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_track, null);
		mapView = (TextureMapView) this.rootView.findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (aMap == null)
		{
			aMap = mapView.getMap();
			
		}
		initView();// 初始化相关控件
		// Must run after initView, because the onMapLoaded callback registered here uses tv_time1
		// and ll_calendar, which initView looks up.
		initMapView();
		
		return rootView;
	}
	
	/**
	 * Centres the map on the device's reported position, fetched asynchronously. Latitude and
	 * longitude arrive as strings and are parsed with Double.valueOf; any exception in the
	 * callback is caught and only printed.
	 */
	private void initDeviceData()
	{
		ApiUtil.getApiService().getDevice(DemoApplication.getToken(), DemoApplication.getDeviceid()).enqueue(new retrofit2.Callback<MessageForSimple>()
		{
			@Override
			public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response)
			{
				try
				{
					MessageForSimple entity = response.body();
					if (entity.getCode().equals("10008"))
					{
						// CameraPosition takes target, zoom 16, tilt 0 and bearing 0.
						aMap.moveCamera(
								CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(entity.getData().getLat()), Double.valueOf(entity.getData().getLng())), 16, 0, 0)));
					}
					else
					{
						Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e)
				{
					
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Call<MessageForSimple> call, Throwable t)
			{
				// Skips the toast once the fragment is no longer attached, since getActivity would
				// then return null.
				if (!isAdded()) return;
				Toast.makeText(getActivity(), "服务器发生错误", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Loads the points reported between the two bounds and redraws the route. When the response
	 * code equals "10008", tracks is rebuilt from each item's lat and lng in response order and
	 * mDatas takes the same list, so their indices line up; drawline then runs in the Retrofit
	 * callback. Any other code shows the server's message instead.
	 */
	public void initData(String starttime, String endtime)
	{
		ApiUtil.getApiService().getTracks(DemoApplication.getToken(), DemoApplication.getDeviceid(), starttime, endtime).enqueue(new retrofit2.Callback<MessageForSimpleList>()
		{
			@Override
			public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response)
			{
				try
				{
					MessageForSimpleList entity = response.body();
					if (entity.getCode().equals("10008"))
					{
						tracks = new ArrayList<LatLng>();
						mDatas = new ArrayList<>();
						mDatas = entity.getData();
						for (EntityForSimple item : entity.getData())
						{
							tracks.add(new LatLng(Double.valueOf(item.getLat()), Double.valueOf(item.getLng())));
						}
						drawline();
					}
					else
					{
						Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
					}
				}
				catch (Exception e)
				{
					
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Call<MessageForSimpleList> call, Throwable t)
			{
				if (!isAdded()) return;
				Toast.makeText(getActivity(), "服务器发生错误", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	// 初始化相关控件
	private void initView()
	{
		// SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed while held.
		PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyTag");
		((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.map_track);
		// The map buttons, the date panel buttons and the play and speed buttons all share
		// listener, which dispatches on the view id.
		rootView.findViewById(R.id.iv_mapmode).setOnClickListener(listener);
		rootView.findViewById(R.id.ll_road).setOnClickListener(listener);
		rootView.findViewById(R.id.iv_plus).setOnClickListener(listener);
		rootView.findViewById(R.id.iv_reduce).setOnClickListener(listener);
		rootView.findViewById(R.id.tv_sure).setOnClickListener(listener);
		rootView.findViewById(R.id.tv_cancel).setOnClickListener(listener);
		ll_calendar = rootView.findViewById(R.id.ll_calendar);
		tv_time1 = (TextView) rootView.findViewById(R.id.tv_time1);
		tv_time2 = (TextView) rootView.findViewById(R.id.tv_time2);
		tv_time3 = (TextView) rootView.findViewById(R.id.tv_time3);
		tv_time4 = (TextView) rootView.findViewById(R.id.tv_time4);
		tv_time5 = (TextView) rootView.findViewById(R.id.tv_time5);
		// The five preset range buttons share timeListener, which restyles them and picks the
		// range to load.
		tv_time1.setOnClickListener(timeListener);
		tv_time2.setOnClickListener(timeListener);
		tv_time3.setOnClickListener(timeListener);
		tv_time4.setOnClickListener(timeListener);
		tv_time5.setOnClickListener(timeListener);
		ll_starttime = rootView.findViewById(R.id.ll_starttime);
		ll_starttime.setOnClickListener(listener);
		ll_endtime = rootView.findViewById(R.id.ll_endtime);
		ll_endtime.setOnClickListener(listener);
		tv_starttime = (TextView) rootView.findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) rootView.findViewById(R.id.tv_endtime);
		iv_play = (ImageView) rootView.findViewById(R.id.iv_play);
		iv_play.setOnClickListener(listener);
		// The tag on iv_play is true while playback is idle (play icon showing) and false while it
		// runs; the click handler flips it.
		iv_play.setTag(true);
		tv_speed = (TextView) rootView.findViewById(R.id.tv_speed);
		tv_speed.setOnClickListener(listener);
		// The tag on tv_speed is true for slow (speedFactor 1) and false for fast (speedFactor 2).
		tv_speed.setTag(true);
		timeline = (SeekBar) rootView.findViewById(R.id.timeline);
		timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags move the car; setProgress calls from onAnimationEnd and from the
				// reset pass fromUser as false and are ignored here.
				if (fromUser)
				{
					try
					{
						// Maps a percentage to a point index. With 250 points and progress 40,
						// index is 250*40/100 = 100. Progress 100 gives 250, one past the end, so
						// the check below clamps it to 249.
						index = tracks.size() * progress / 100;

						if (index == tracks.size())
						{
							index = tracks.size() - 1;
						}
						Log.d("currenttimell", "" + (System.currentTimeMillis() - lastSeekTime));
						// Redraws only when more than 40 ms passed since the previous change
						// event. lastSeekTime is updated on every event, so a fast continuous drag
						// skips redraws. onStopTrackingTouch then draws the final position.
						if (System.currentTimeMillis() - lastSeekTime > 40)
						{
							markerCar.setPosition(tracks.get(index));
							View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
							((TextView) view.findViewById(R.id.title)).setText(mDatas.get(index).getReporttime());
							((ImageView) view.findViewById(R.id.marker)).setImageResource(R.mipmap.icon_unline);
							infoMarker.setIcon(BitmapDescriptorFactory.fromView(view));
							infoMarker.setPosition(tracks.get(index));
							aMap.moveCamera(CameraUpdateFactory.changeLatLng(tracks.get(index)));
						}
						lastSeekTime = System.currentTimeMillis();
						
					}
					catch (Exception e)
					{
						
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Touching the bar pauses playback. istop stops moveCar from chaining after the
				// running segment, and the button returns to its play state so a later tap resumes
				// from the point the user sought.
				iv_play.setImageResource(R.mipmap.icon_track_play);
				iv_play.setTag(true);
				istop = true;

			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// markerCar is null until a track has been drawn, so releasing the bar before any
				// load, or after a range with no points, does nothing.
				if (markerCar != null && !tracks.isEmpty())
				{
					markerCar.setPosition(tracks.get(index));
					View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
					((TextView) view.findViewById(R.id.title)).setText(mDatas.get(index).getReporttime());
					((ImageView) view.findViewById(R.id.marker)).setImageResource(R.mipmap.icon_unline);
					infoMarker.setIcon(BitmapDescriptorFactory.fromView(view));
					infoMarker.setPosition(tracks.get(index));
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(tracks.get(index)));
				}
					
			}
		});


		// Measures the hidden panel with unconstrained specs so its natural height is known before
		// it is first shown.
		try
		{
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			ll_calendar.measure(w, h);
			calendarHeight = ll_calendar.getMeasuredHeight();
		}
		catch (Exception e)
		{
			// Fallback slide distance, in pixels, used if measuring throws.
			calendarHeight = 400;
		}
		
		Log.d("dateutle", DateUtils.getDayBegin() + "," + DateUtils.getDayEnd() + "||" + DateUtils.getBeginDayOfYesterday() + "," + DateUtils.getEndDayOfYesterDay() + "||" + DateUtils.getWeekStartTime()
				+ "," + DateUtils.getWeekEndTime() + "||" + DateUtils.getBeforeWeekStartTime() + "," + DateUtils.getBeforeWeekEndTime());
		
	}
	
	// 地图界面的初始化
	private void initMapView()
	{
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置不显示显自带的放大按钮
		aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);// 放置logo的位置
		// Once the map has loaded, waits 100 ms and then runs the same steps as the first preset
		// button: resets playback, clears the map, marks tv_time1 as selected, loads the range
		// from DateUtils.getDayBegin to getDayEnd and closes the panel.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener()
		{
			@Override
			public void onMapLoaded()
			{
				android.os.Handler handle = new android.os.Handler();
				Runnable runnable1 = new Runnable()
				{
					
					@Override
					public void run()
					{
						// Queues the reset; the handler runs it after this block, setting index to
						// 0 and putting the play button back in its play state.
						handler.sendEmptyMessage(101);
						aMap.clear();
						tv_time1.setBackgroundResource(R.drawable.corner_view_green_white);
						tv_time1.setTextColor(getResources().getColor(R.color.iscur));
						initData(DateUtils.getDayBegin(), DateUtils.getDayEnd());
						hideCalendar();
					}
				};
				
				handle.postDelayed(runnable1, 100);
			}
		});
		
	}
	
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_mapmode:// 地图模式切换
					if (mode == 0)
					{
						((ImageView) v).setImageResource(R.mipmap.icon_right_map3);
						aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
						mode = 1;
					}
					else
					{
						((ImageView) v).setImageResource(R.mipmap.icon_right_map2);
						aMap.setMapType(AMap.MAP_TYPE_NORMAL);
						mode = 0;
					}
					break;
				
				case R.id.ll_road:// 实时路况开关
					if (road == 0)
					{
						((ImageView) rootView.findViewById(R.id.iv_road)).setImageResource(R.mipmap.icon_right_map5);
						aMap.setTrafficEnabled(true);
						road = 1;
					}
					else
					{
						((ImageView) rootView.findViewById(R.id.iv_road)).setImageResource(R.mipmap.icon_right_map4);
						aMap.setTrafficEnabled(false);// 关闭实时路况
						road = 0;
					}
					break;
				
				case R.id.iv_plus:// 地图放大
					aMap.moveCamera(CameraUpdateFactory.zoomIn());
					break;
				
				case R.id.iv_reduce:// 地图缩小
					aMap.moveCamera(CameraUpdateFactory.zoomOut());
					break;
				// Closes the date panel without loading anything.
				case R.id.tv_cancel:
					hideCalendar();
					break;
				case R.id.ll_starttime:
					// Each date dialog writes the chosen text into starttime or endtime and the
					// matching label; nothing loads until tv_sure is pressed.
					final DialogMyDatePicker startdialog = new DialogMyDatePicker(getActivity());
					startdialog.setSureListener(new DialogMyDatePicker.Sure()
					{
						@Override
						public void onSure(String item)
						{
							starttime = item;
							tv_starttime.setText(starttime);
						}
					});
					startdialog.show();
					break;
				case R.id.ll_endtime:
					final DialogMyDatePicker enddialog = new DialogMyDatePicker(getActivity());
					enddialog.setSureListener(new DialogMyDatePicker.Sure()
					{
						@Override
						public void onSure(String item)
						{
							endtime = item;
							tv_endtime.setText(endtime);
						}
					});
					enddialog.show();
					break;
				
				case R.id.tv_speed:
					if ((boolean) tv_speed.getTag())
					{
						tv_speed.setText("快");
						tv_speed.setTag(false);
						speedFactor = 2;
					}
					else
					{
						tv_speed.setText("慢");
						tv_speed.setTag(true);
						speedFactor = 1;
					}
					break;
				case R.id.iv_play:
					// Playback needs at least two points, because moveCar animates from index-1 to
					// index.
					if (tracks != null && tracks.size() > 1)
					{
						if ((boolean) iv_play.getTag())
						{
							iv_play.setImageResource(R.mipmap.icon_track_stop);
							iv_play.setTag(false);
							istop = false;
							// An index of 0 means a fresh start or a reset, so startPlayback sets
							// index to 1 and schedules the first segment. A larger index resumes
							// from the current point after a pause or a seek.
							if (index == 0)
								startPlayback();
							else if (index > 0)
								moveCar();
						}
						else
						{
							// Pausing only sets istop; the segment already animating finishes, and
							// then onAnimationEnd does not start the next one.
							iv_play.setImageResource(R.mipmap.icon_track_play);
							iv_play.setTag(true);
							istop = true;
						}
					}
					
					break;
				case R.id.tv_sure:
					// Strips '-', ' ' and ':' from text in the year-month-day hour:minute form
					// built in the tv_time5 case and appends "00" for seconds, giving a plain run
					// of digits for each bound.
					initData(starttime.replace("-", "").replace(" ", "").replace(":", "") + "00", endtime.replace("-", "").replace(" ", "").replace(":", "") + "00");
					hideCalendar();
					break;
			}
		}
	};
	
	/**
	 * 时间相关点击事件
	 */
	private View.OnClickListener timeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Every preset button is first reset to the unselected style; the clicked one is then
			// restyled as selected below.
			tv_time1.setBackgroundResource(R.drawable.corner_view_white3);
			tv_time1.setTextColor(getResources().getColor(R.color.textcolor3));
			tv_time2.setBackgroundResource(R.drawable.corner_view_white3);
			tv_time2.setTextColor(getResources().getColor(R.color.textcolor3));
			tv_time3.setBackgroundResource(R.drawable.corner_view_white3);
			tv_time3.setTextColor(getResources().getColor(R.color.textcolor3));
			tv_time4.setBackgroundResource(R.drawable.corner_view_white3);
			tv_time4.setTextColor(getResources().getColor(R.color.textcolor3));
			tv_time5.setBackgroundResource(R.drawable.corner_view_white3);
			tv_time5.setTextColor(getResources().getColor(R.color.textcolor3));
			
			switch (v.getId())
			{
				case R.id.tv_time1:
					// Each preset resets playback through message 101 and clears the map before
					// requesting its range, so the old route and markers disappear while the
					// request is in flight.
					handler.sendEmptyMessage(101);
					aMap.clear();
					tv_time1.setBackgroundResource(R.drawable.corner_view_green_white);
					tv_time1.setTextColor(getResources().getColor(R.color.iscur));
					initData(DateUtils.getDayBegin(), DateUtils.getDayEnd());
					hideCalendar();
					break;
				case R.id.tv_time2:
					handler.sendEmptyMessage(101);
					aMap.clear();
					tv_time2.setBackgroundResource(R.drawable.corner_view_green_white);
					tv_time2.setTextColor(getResources().getColor(R.color.iscur));
					initData(DateUtils.getBeginDayOfYesterday(), DateUtils.getEndDayOfYesterDay());
					hideCalendar();
					break;
				case R.id.tv_time3:
					handler.sendEmptyMessage(101);
					aMap.clear();
					tv_time3.setBackgroundResource(R.drawable.corner_view_green_white);
					tv_time3.setTextColor(getResources().getColor(R.color.iscur));
					initData(DateUtils.getWeekStartTime(), DateUtils.getWeekEndTime());
					hideCalendar();
					break;
				case R.id.tv_time4:
					handler.sendEmptyMessage(101);
					aMap.clear();
					tv_time4.setBackgroundResource(R.drawable.corner_view_green_white);
					tv_time4.setTextColor(getResources().getColor(R.color.iscur));
					initData(DateUtils.getBeforeWeekStartTime(), DateUtils.getBeforeWeekEndTime());
					hideCalendar();
					break;
				case R.id.tv_time5:
					handler.sendEmptyMessage(101);
					aMap.clear();
					tv_time5.setBackgroundResource(R.drawable.corner_view_green_white);
					tv_time5.setTextColor(getResources().getColor(R.color.iscur));
					// The custom range opens the panel instead of loading. When either bound is
					// unset, both are filled with the current minute so the labels and tv_sure
					// have text to work with.
					if (starttime == null || endtime == null)
					{
						final Calendar c = Calendar.getInstance();
						int mYear = c.get(Calendar.YEAR);
						int mMonth = c.get(Calendar.MONTH);
						int mDay = c.get(Calendar.DAY_OF_MONTH);
						int mHour = c.get(Calendar.HOUR_OF_DAY);//时
						int mMinute = c.get(Calendar.MINUTE);//分
						String Smonth, Sday, Shour, Sminute;
						// Calendar.MONTH is zero-based, hence the +1. Each field is zero-padded to
						// two digits, so month index 2 becomes "03" and minute 7 becomes "07".
						if ((mMonth + 1) < 10) Smonth = "0" + (mMonth + 1);
						else Smonth = (mMonth + 1) + "";
						if (mDay < 10) Sday = "0" + (mDay);
						else Sday = (mDay) + "";
						if (mHour < 10) Shour = "0" + (mHour);
						else Shour = mHour + "";
						if (mMinute < 10) Sminute = "0" + (mMinute);
						else Sminute = mMinute + "";
						endtime = starttime = mYear + "-" + Smonth + "-" + Sday + " " + Shour + ":" + Sminute;
					}
					tv_starttime.setText(starttime);
					tv_endtime.setText(endtime);
					showCalendar();
					break;
			}
		}
	};
	
	/**
	 * Rebuilds the map from tracks and mDatas. It places the camera on the first point at zoom 15,
	 * adds start and end point markers, draws the blue route line, puts the car marker on the
	 * first point and sets the time label to point 0. It reads element 0 of both lists, so each
	 * must hold at least one entry.
	 */
	public void drawline()
	{
		// Clearing removes every overlay, including the old car and label markers, which is why
		// both are recreated below.
		aMap.clear();
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(tracks.get(0), 15, 0, 0)));
		if (polyline != null)
		{
			polyline = null;
		}
		if (tracks != null)
		{
			// A single point gets one point marker; two or more get markers at the first and last
			// points.
			if (tracks.size() == 1)
			{
				MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_marker_point)))
						.position(tracks.get(0)).anchor(0.5f, 0.5f).draggable(true);
				aMap.addMarker(markerOption);
			}
			if (tracks.size() > 1)
			{
				MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_marker_point)))
						.position(tracks.get(0)).anchor(0.5f, 0.5f).draggable(true);
				aMap.addMarker(markerOption);
				MarkerOptions markerOption1 = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_marker_point)))
						.position(tracks.get(tracks.size() - 1)).anchor(0.5f, 0.5f).draggable(true);
				aMap.addMarker(markerOption1);
			}
		}
		// The route is drawn with width 10 in opaque blue (0, 139, 250) through every point in
		// order.
		polyline = aMap.addPolyline(new PolylineOptions().addAll(tracks).width(10).color(Color.argb(255, 0, 139, 250)));
		if (markerCar != null)
		{
			markerCar.destroy();
			markerCar = null;
		}
		MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.track_car))).position(tracks.get(0))
				.anchor(0.5f, 0.5f).draggable(true);
		markerCar = aMap.addMarker(markerOption);
		// The label is a marker whose icon is a rendered map_custom_info_window view showing the
		// report time of point 0.
		View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
		((TextView) view.findViewById(R.id.title)).setText(mDatas.get(0).getReporttime());
		((ImageView) view.findViewById(R.id.marker)).setImageResource(R.mipmap.icon_unline);
		MarkerOptions marker = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)).position(tracks.get(0)).draggable(true);
		infoMarker = aMap.addMarker(marker);
	}
	
	//开始播放进度条
	public void startPlayback()
	{
		// Sets index to 1 so the first segment runs from point 0 to point 1. After 100 ms, message
		// 100 makes the handler call moveCar.
		index = 0;
		index++;
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessage(100);
			}
		}, 100);
	}
	
	/**
	 * Animates one segment, from tracks[index-1] to tracks[index], then increments index.
	 * onAnimationEnd calls moveCar again for the next segment until index reaches tracks.size() or
	 * istop is set. Any exception ends the step silently, which also ends the chain.
	 */
	private void moveCar()
	{
		try
		{
			Log.d("index000000", index + "");
			// Turns the car to the heading that getAngle computes for this segment.
			markerCar.setRotateAngle((float) getAngle(tracks.get(index - 1), tracks.get(index)));
			Animation animation = new TranslateAnimation(tracks.get(index));
			float distance = AMapUtils.calculateLineDistance(tracks.get(index - 1), tracks.get(index));
			// Each step's duration is 5 ms per metre of the segment, divided by the speed factor.
			// For example, a 20 m segment takes 100 ms at "慢" (speedFactor 1) and 50 ms at "快"
			// (speedFactor 2). Integer division truncates, so segments under 0.2 m get 0 ms.
			animation.setDuration(((int) (5 * distance)) / speedFactor);
			animation.setInterpolator(new LinearInterpolator());
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart()
				{
					
				}
				
				@Override
				public void onAnimationEnd()
				{
					// index already holds the value incremented at the end of moveCar. With 50
					// points, after the segment ending at point 9 index is 10 and progress becomes
					// 10*100/50 = 20. Once index reaches 50 the last segment is done, and message
					// 101 rewinds to the start.
					if (index < tracks.size())
					{
						timeline.setProgress(index * 100 / tracks.size());
						if (!istop)
							moveCar();
					}
					else
					{
						handler.sendEmptyMessage(101);
					}
				}
			});
			
			// The label shows the report time of the segment's starting point, index-1, while it
			// slides toward index.
			View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
			((TextView) view.findViewById(R.id.title)).setText(mDatas.get(index - 1).getReporttime());
			((ImageView) view.findViewById(R.id.marker)).setImageResource(R.mipmap.icon_unline);
			infoMarker.setIcon(BitmapDescriptorFactory.fromView(view));
			// A second animation with the same target and duration keeps the label moving in step
			// with the car.
			Animation animation1 = new TranslateAnimation(tracks.get(index));
			animation1.setDuration(((int) (5 * distance)) / speedFactor);
			animation1.setInterpolator(new LinearInterpolator());
			markerCar.setAnimation(animation);
			infoMarker.setAnimation(animation1);
			// The camera follows the segment end over 1000 ms at the current zoom, whatever the
			// segment's own duration.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tracks.get(index), aMap.getCameraPosition().zoom), 1000, null);
			markerCar.startAnimation();
			infoMarker.startAnimation();
			// Incremented after the animations start, so onAnimationEnd sees the index of the next
			// target.
			index++;
		}
		catch (Exception e)
		{
		}
	}
	
	//初始化我的位置
	public void locationBlue()
	{
		// Sets up AMap's own location layer with a custom arrow icon, a transparent accuracy
		// circle, a mode that rotates with heading and a 10000 ms interval, then turns the layer
		// on.
		MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类myLocationStyle.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_arrows));
		myLocationStyle.anchor((float) 0.5, (float) 0.8);
		myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE);// 定位蓝点模式
		myLocationStyle.interval(10000);
		aMap.setMyLocationStyle(myLocationStyle);// 在地图上添加自定义定位蓝点图标。
		aMap.setMyLocationEnabled(true);// 显示定位层并且可以触发定位,默认是flase
	}
	
	//创建fragment实例对象
	public static Track newInstance()
	{
		Track fragment = new Track();
		return fragment;
	}
	
	//显示选择时间的自定义对话框
	private void showCalendar()
	{
		// Acts only while the panel is hidden, so repeated taps do not restart the slide.
		if (ll_calendar.getVisibility() == View.GONE)
		{
			mapView.onResume();
			// The panel becomes visible first, then slides down from -calendarHeight to its place over 200
			// ms.
			ll_calendar.setVisibility(View.VISIBLE);
			/*移动动画*/
			android.view.animation.TranslateAnimation anim = new android.view.animation.TranslateAnimation(0, 0, -calendarHeight, 0);
			anim.setDuration(200);
			ll_calendar.startAnimation(anim);
			
		}
	}
	
	private void hideCalendar()
	{
		// Acts only while the panel is visible, so the calls from the preset buttons and the load
		// path do nothing when it is already closed.
		if (ll_calendar.getVisibility() == View.VISIBLE)
		{
			
			ll_calendar.setVisibility(View.GONE);
			/*移动动画*/
			android.view.animation.TranslateAnimation anim = new android.view.animation.TranslateAnimation(0, 0, 0, -calendarHeight);
			anim.setDuration(300);
			ll_calendar.startAnimation(anim);
			
		}
	}
	
	/**
	 * Finishes the hosting activity, cast to SonActivity, and returns true.
	 */
	@Override
	public boolean onBackPressed()
	{
		((SonActivity) getActivity()).finish();
		return true;
	}
	
	/**
	 * This and the following overrides forward the fragment's lifecycle to the TextureMapView,
	 * which AMap needs for rendering and for freeing the map.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		mapView.onPause();
		// WakeLock.release throws a RuntimeException when the lock is not held, so the call is
		// wrapped and the exception ignored.
		try
		{
			mWakeLock.release();
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * Converts a segment into a rotation angle in degrees, treating latitude as y and longitude as
	 * x. Equal longitudes give 0 if latitude rises and 180 otherwise. In any other case the result
	 * is atan(slope) in degrees minus 90, plus 180 when the latitude change and the slope have
	 * opposite signs. For example, a move north-east with slope 1 gives 45 - 90 = -45, and a move
	 * south-west with slope 1 gives 45 + 180 - 90 = 135.
	 */
	private double getAngle(LatLng fromPoint, LatLng toPoint)
	{
		double slope = getSlope(fromPoint, toPoint);
		if (slope == Double.MAX_VALUE)
		{
			if (toPoint.latitude > fromPoint.latitude)
			{
				return 0;
			}
			else
			{
				return 180;
			}
			
		}
		float deltaAngle = 0;
		if ((toPoint.latitude - fromPoint.latitude) * slope < 0)
		{
			deltaAngle = 180;
		}
		double radian = Math.atan(slope);
		return 180 * (radian / Math.PI) + deltaAngle - 90;
	}
	
	/**
	 * Returns the latitude change over the longitude change. Double.MAX_VALUE marks a vertical
	 * segment so getAngle never divides by zero; two identical points also take that path and get
	 * 180.
	 */
	private double getSlope(LatLng fromPoint, LatLng toPoint)
	{
		if (toPoint.longitude == fromPoint.longitude)
		{
			return Double.MAX_VALUE;
		}
		return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);
		
	}
	
	/**
	 * Holds the System.currentTimeMillis value of the previous user drag event. It starts at 0, so
	 * the first drag always redraws.
	 */
	private long lastSeekTime = 0;
	
	/**
	 * Carries the delayed playback start (message 100) and the reset to the first point (message
	 * 101). The switch runs after super.dispatchMessage, so it sees each message delivered to this
	 * handler.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			switch (msg.what)
			{
				// Starts the first segment; startPlayback has already set index to 1.
				case 100:
					moveCar();
					break;
				// Resets playback to point 0: progress 0, play icon, istop true, and the car and
				// label on the first point with its report time, with the camera centred there.
				// When no track is loaded, the marker lookups throw and only the state and button
				// changes before them take effect.
				case 101:
					try
					{
						index = 0;
						timeline.setProgress(0);
						iv_play.setImageResource(R.mipmap.icon_track_play);
						iv_play.setTag(true);
						istop = true;
						markerCar.setPosition(tracks.get(index));
						aMap.moveCamera(CameraUpdateFactory.changeLatLng(tracks.get(index)));
						
						View view = getActivity().getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
						((TextView) view.findViewById(R.id.title)).setText(mDatas.get(index).getReporttime());
						((ImageView) view.findViewById(R.id.marker)).setImageResource(R.mipmap.icon_unline);
						infoMarker.setIcon(BitmapDescriptorFactory.fromView(view));
						infoMarker.setPosition(tracks.get(index));
					}
					catch (Exception e)
					{
					}
					break;
			}
		}
	};
}
