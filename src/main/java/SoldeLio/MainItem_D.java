/*
 * Plays back a device's recorded track on a map inside a fragment. A range button or the custom
 * range panel calls initData, which fetches points through Retrofit and fills two lists that run
 * side by side: tracks holds the positions and mDatas holds the report times. drawline then
 * redraws the route, the start and end markers, the car marker and a text marker. The play button
 * drives a chain of single-step animations through moveCar, while the seek bar jumps the shared
 * index and message 101 rewinds to the start. The map arrives through a SendTractLine event and
 * must be set before anything is drawn; a SendTractClose event resets the playback controls.
 */
package SoldeLio;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimpleList;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import service.ApiUtil;

import util.DateUtils;
import util.dialog.DialogMyDatePicker;
import util.event.SendDeviceHas;
import util.event.SendGpsLocation;
import util.event.SendLocation;
import util.event.SendTractClose;
import util.event.SendTractLine;

@SuppressLint("all")
public class MainItem_D extends Fragment {

    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.tv_time1)
    TextView tvTime1;
    @BindView(R.id.tv_time2)
    TextView tvTime2;
    @BindView(R.id.tv_time3)
    TextView tvTime3;
    @BindView(R.id.tv_time4)
    TextView tvTime4;
    @BindView(R.id.tv_time5)
    TextView tvTime5;
    @BindView(R.id.tv_starttime)
    TextView tvStarttime;
    @BindView(R.id.tv_endtime)
    TextView tvEndtime;
    @BindView(R.id.ll_calendar)
    LinearLayout llCalendar;
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.timeline)
    SeekBar timeline;
    Unbinder unbinder;
    /**
     * Natural height of the calendar panel, used as the target height of the show and dismiss
     * animations; it is 400 when measuring throws.
     */
    int calendarHeight = 0;
    private AMap aMap;
    /**
     * Custom range bounds in display form. tv_time5 fills both with the current time, the date
     * pickers overwrite them, and tv_sure strips the separators before sending them.
     */
    private String starttime, endtime;
    /**
     * Divides every step duration in moveCar; the speed toggle sets it to 1 or 2.
     */
    private int speedFactor = 1;
    /**
     * Null until the first successful response. tracks and mDatas are built from the same response
     * list, so element i of each describes the same point and one index serves both.
     */
    private List<LatLng> tracks = null;
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    private Polyline polyline;
    /**
     * Both markers are created by drawline and replaced on each redraw; the seek bar, moveCar and
     * message 101 move them.
     */
    private Marker markerCar = null;
    private Marker infoMarker = null;
    @BindView(R.id.ll_starttime)
    LinearLayout llStarttime;
    View rootView;
    /**
     * During playback this is the index of the next target point, since moveCar animates from
     * index - 1 to index. The seek bar sets it to the point being shown.
     */
    private int index = 0;
    /**
     * When true, the animation-end callback in moveCar does not start the next step, so pausing
     * takes effect once the current step finishes.
     */
    private boolean istop = false;
    /**
     * Time of the last drag event, used to throttle map updates while the seek bar is dragged.
     */
    private long lastSeekTime = 0;
    private PowerManager.WakeLock mWakeLock;
    @BindView(R.id.linear)
    LinearLayout linear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mainitem_d, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Registration here is paired with the unregistration in onDestroyView, so events reach
        // the fragment only while its view exists.
        EventBus.getDefault().register(this);
        initView();
        // Adds top padding equal to the status bar height from DemoApplication, so the content
        // starts below the status bar.
        linear.setPadding(0, DemoApplication.getStateBar(getActivity()), 0, 0);
        return rootView;
    }


    public void initData() {

    }

    /**
     * Caches the calendar panel height and wires the seek bar to the track index. A tag of true on
     * ivPlay means paused with the play icon shown; a tag of true on tvSpeed means the slow
     * setting.
     */
    private void initView() {
        try {
            // An UNSPECIFIED measure spec lets the panel report its full content height even while
            // it is hidden, which is the height show grows it to.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            llCalendar.measure(w, h);
            calendarHeight = llCalendar.getMeasuredHeight();
        } catch (Exception e) {
            calendarHeight = 400;
        }
        ivPlay.setTag(true);
        tvSpeed.setTag(true);
        timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        // The percentage maps to a point index. With 250 points, progress 40 gives
                        // index 100, and progress 100 gives 250, which is clamped to 249. If
                        // tracks is still null, the exception is caught and dragging has no
                        // effect.
                        index = tracks.size() * progress / 100;
                        if (index == tracks.size()) {
                            index = tracks.size() - 1;
                        }
                        Log.d("currenttimell", "" + (System.currentTimeMillis() - lastSeekTime));
                        // lastSeekTime is updated on every drag event. The map therefore only follows
                        // the drag when the previous event came more than 40 ms earlier, which
                        // limits how often the info window view is inflated.
                        if ((System.currentTimeMillis() - lastSeekTime) > 40) {
                            markerCar.setPosition(tracks.get(index));
                            // The info marker's icon is a bitmap snapshot of an inflated view, so
                            // showing a new time means inflating a fresh view and replacing the
                            // icon.
                            View infoWindow = getActivity().getLayoutInflater().inflate(
                                    R.layout.map_custom_info_window, null);
                            TextView title = (TextView) infoWindow
                                    .findViewById(R.id.title);
                            // Reads mDatas with the same index as tracks, which relies on the two
                            // lists staying in step.
                            title.setText(mDatas.get(index).getReporttime());
                            ImageView marker = (ImageView) infoWindow
                                    .findViewById(R.id.marker);
                            marker.setImageResource(R.mipmap.icon_unline);
                            infoMarker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));
                            infoMarker.setPosition(tracks.get(index));
                            // changeLatLng recentres the camera and keeps the current zoom.
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(tracks.get(index)));
                        }
                        lastSeekTime = System.currentTimeMillis();
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ivPlay.setImageResource(R.mipmap.icon_track_play);
                ivPlay.setTag(true);
                istop = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the final drag position whatever the 40 ms throttle skipped, so the
                // markers always end on the released point.
                if (markerCar != null && tracks != null && !tracks.isEmpty()) {
                    markerCar.setPosition(tracks.get(index));
                    View infoWindow = getActivity().getLayoutInflater().inflate(
                            R.layout.map_custom_info_window, null);

                    TextView title = (TextView) infoWindow
                            .findViewById(R.id.title);
                    title.setText(mDatas.get(index).getReporttime());

                    ImageView marker = (ImageView) infoWindow
                            .findViewById(R.id.marker);
                    marker.setImageResource(R.mipmap.icon_unline);

                    infoMarker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));
                    infoMarker.setPosition(tracks.get(index));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(tracks.get(index)));
                }
            }
        });
    }

    /**
     * Requests the device's points between the two times, using the token and device id held by
     * DemoApplication. The callback replaces tracks and mDatas and redraws. It does not reset
     * index; the range buttons send message 101 for that.
     */
    public void initData(String starttime, String endtime) {
        ApiUtil.getApiService().getTracks(DemoApplication.getToken(), DemoApplication.getNowDeviceid(), starttime, endtime)
                .enqueue(new retrofit2.Callback<MessageForSimpleList>() {
                    @Override
                    public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                        try {
                            MessageForSimpleList entity = response.body();
                            // Only code "10008" loads points; any other code shows the server's
                            // message. A null body throws here, and the exception is caught and
                            // printed.
                            if (entity.getCode().equals("10008")) {
                                tracks = new ArrayList<LatLng>();
                                mDatas = new ArrayList<>();
                                mDatas = entity.getData();
                                for (EntityForSimple myPoint : entity.getData()) {
                                    // Latitude and longitude arrive as strings. A value that does
                                    // not parse throws, and the catch below then skips drawline.
                                    tracks.add(new LatLng(Double.valueOf(myPoint.getLat()), Double.valueOf(myPoint.getLng())));
                                }
                                drawline();
                            } else {
                                Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                        // Skips the toast once the fragment is detached, because getActivity()
                        // would no longer give a usable context.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "服务器发生错误", Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Requires aMap from the SendTractLine event, a non-empty tracks list and an mDatas list of at
     * least the same size. An empty list throws at tracks.get(0), and initData's catch handles it.
     */
    public void drawline() {
        // Clearing removes every marker and polyline, including the previous car and info markers,
        // before the new ones are added.
        aMap.clear();
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(tracks.get(0), 15, 0, 0)));
        if (polyline != null) {
            polyline = null;
        }
        if (tracks != null) {
            // A single point gets one marker. A longer track gets matching markers at its first
            // and last points.
            if (tracks.size() == 1) {
                MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_marker_point))).position(tracks.get(0)).anchor(0.5f, 0.5f)
                        .draggable(true);
                aMap.addMarker(markerOption);
            }
            if (tracks.size() > 1) {
                MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_marker_point))).position(tracks.get(0)).anchor(0.5f, 0.5f)
                        .draggable(true);
                aMap.addMarker(markerOption);
                MarkerOptions markerOption1 = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        getResources(), R.mipmap.icon_marker_point))).position(tracks.get(tracks.size() - 1)).anchor(0.5f, 0.5f)
                        .draggable(true);
                aMap.addMarker(markerOption1);
            }
        }
        // The route is drawn through every point, 10 pixels wide in opaque blue (0, 139, 250).
        polyline = aMap.addPolyline(new PolylineOptions().addAll(tracks).width(10).color(Color.argb(255, 0, 139, 250)));
        if (markerCar != null) {
            markerCar.destroy();
            markerCar = null;
        }
        // The car marker starts at the first point and is anchored at its centre, so the rotation
        // in moveCar turns it about the point itself.
        MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.mipmap.track_car))).position(tracks.get(0)).anchor(0.5f, 0.5f)
                .draggable(true);
        markerCar = aMap.addMarker(markerOption);
        View infoWindow = getActivity().getLayoutInflater().inflate(
                R.layout.map_custom_info_window, null);
        TextView title = (TextView) infoWindow.findViewById(R.id.title);
        title.setText(mDatas.get(0).getReporttime());
        ImageView marker = (ImageView) infoWindow.findViewById(R.id.marker);
        marker.setImageResource(R.mipmap.icon_unline);
        // The info marker sits on the first point and shows that point's report time until
        // playback or a seek changes it.
        MarkerOptions marker1 = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromView(infoWindow))
                .position(tracks.get(0)).draggable(true);
        infoMarker = aMap.addMarker(marker1);
    }


    /**
     * Sets index to 1 so the first step animates from point 0 to point 1. After a 100 ms delay,
     * message 100 runs that step on the handler's thread.
     */
    public void startPlayback() {
        index = 0;
        index = index + 1;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(100);
            }
        }, 100);
    }

    /**
     * Handles message 100, which runs one moveCar step, and message 101, which rewinds to the
     * first point and pauses. The no-argument Handler is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 100:
                    moveCar();
                    break;
                case 101:
                    try {
                        // Rewinds index and the progress bar and sets istop, so a chain still
                        // running stops at its next animation end. If tracks or markerCar is null,
                        // the exception is caught and the marker update is skipped.
                        index = 0;
                        timeline.setProgress(0);
                        ivPlay.setImageResource(R.mipmap.icon_track_play);
                        ivPlay.setTag(true);
                        istop = true;
                        markerCar.setPosition(tracks.get(index));
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(tracks.get(index)));
                        View infoWindow = getActivity().getLayoutInflater().inflate(
                                R.layout.map_custom_info_window, null);
                        TextView title = (TextView) infoWindow.findViewById(R.id.title);
                        title.setText(mDatas.get(index).getReporttime());
                        ImageView marker = (ImageView) infoWindow.findViewById(R.id.marker);
                        marker.setImageResource(R.mipmap.icon_unline);
                        infoMarker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));
                        infoMarker.setPosition(tracks.get(index));
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Animates one step, from tracks[index - 1] to tracks[index], so index must be at least 1 on
     * entry and below tracks.size(). The car marker turns to face the step and the info marker
     * moves along with it. index is advanced only after both animations have started, so the end
     * listener sees the next step's index.
     */
    private void moveCar() {
        try {
            Log.d("index000000", "" + index);
            // Turns the car to face the step; getAngle gives the angle in degrees.
            markerCar.setRotateAngle((float) getAngle(tracks.get(index - 1), tracks.get(index)));
            Animation animation = new TranslateAnimation(tracks.get(index));
            // calculateLineDistance returns metres. Repeated points give 0, which makes the step
            // take 0 ms.
            float distance = AMapUtils.calculateLineDistance(tracks.get(index - 1), tracks.get(index));
            // The duration is about 5 ms per metre, divided by the speed factor. Example: a 100 m
            // step takes 500 ms at speedFactor 1 and 250 ms at speedFactor 2.
            animation.setDuration((int) (distance * 5) / speedFactor);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // By now index has already been advanced. For three points: step 0→1 leaves
                    // index 2, and 2 < 3, so progress becomes 66 and step 1→2 runs, leaving index
                    // 3. Then 3 < 3 fails and message 101 rewinds.
                    if (tracks != null && index < tracks.size()) {
                        // Integer percentage of points reached, for example 2 * 100 / 3 = 66.
                        timeline.setProgress(index * 100 / tracks.size());
                        if (istop == false) {
                            moveCar();
                        }
                    } else {
                        handler.sendEmptyMessage(101);
                    }
                }
            });
            View infoWindow = getActivity().getLayoutInflater().inflate(
                    R.layout.map_custom_info_window, null);
            TextView title = (TextView) infoWindow
                    .findViewById(R.id.title);
            // The label shows the report time of the point being left, not the one being
            // approached.
            title.setText(mDatas.get(index - 1).getReporttime());
            ImageView marker = (ImageView) infoWindow
                    .findViewById(R.id.marker);
            marker.setImageResource(R.mipmap.icon_unline);
            infoMarker.setIcon(BitmapDescriptorFactory.fromView(infoWindow));

            // The info marker gets its own animation with the same target, duration and
            // interpolator, so both markers travel together.
            Animation animation1 = new TranslateAnimation(tracks.get(index));
            animation1.setDuration((int) (distance * 5) / speedFactor);
            animation1.setInterpolator(new LinearInterpolator());
            markerCar.setAnimation(animation);
            infoMarker.setAnimation(animation1);
            // The camera follows each step over a fixed 1000 ms and keeps the current zoom,
            // whatever the step's own duration.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tracks.get(index), aMap.getCameraPosition().zoom), 1000, null);
            markerCar.startAnimation();
            infoMarker.startAnimation();
            index = index + 1;
        } catch (Exception e) {
        }
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static MainItem_D newInstance() {
        MainItem_D fragment = new MainItem_D();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /**
     * Buttons tv_time1 to tv_time4 share one pattern: reset every highlight, queue a rewind, clear
     * the map, highlight the chosen button, fetch that range from the DateUtils helpers, and
     * collapse the calendar panel.
     */
    @OnClick({R.id.iv_gps_address, R.id.iv_phone_address, R.id.tv_time1, R.id.tv_time2, R.id.tv_time3, R.id.tv_time4, R.id.tv_time5, R.id.tv_sure, R.id.tv_cancel, R.id.tv_starttime, R.id.tv_endtime, R.id.iv_play, R.id.tv_speed})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_gps_address:
                EventBus.getDefault().post(new SendGpsLocation());
                break;
            case R.id.iv_phone_address:
                EventBus.getDefault().post(new SendLocation());
                break;
            case R.id.tv_time1:
                refresh();
                // The rewind is only queued, so it runs on a later pass of the message loop, after
                // this click handler returns.
                handler.sendEmptyMessage(101);
                aMap.clear();
                tvTime1.setBackgroundResource(R.drawable.corner_view_green_white);
                tvTime1.setTextColor(getResources().getColor(R.color.iscur));
                initData(DateUtils.getDayBegin(), DateUtils.getDayEnd());
                dismiss(llCalendar, calendarHeight);
                break;
            case R.id.tv_time2:
                refresh();
                handler.sendEmptyMessage(101);
                aMap.clear();
                tvTime2.setBackgroundResource(R.drawable.corner_view_green_white);
                tvTime2.setTextColor(getResources().getColor(R.color.iscur));
                initData(DateUtils.getBeginDayOfYesterday(), DateUtils.getEndDayOfYesterDay());
                dismiss(llCalendar, calendarHeight);
                break;
            case R.id.tv_time3:
                refresh();
                handler.sendEmptyMessage(101);
                aMap.clear();
                tvTime3.setBackgroundResource(R.drawable.corner_view_green_white);
                tvTime3.setTextColor(getResources().getColor(R.color.iscur));
                initData(DateUtils.getWeekStartTime(), DateUtils.getWeekEndTime());
                dismiss(llCalendar, calendarHeight);
                break;
            case R.id.tv_time4:
                refresh();
                handler.sendEmptyMessage(101);
                aMap.clear();
                tvTime4.setBackgroundResource(R.drawable.corner_view_green_white);
                tvTime4.setTextColor(getResources().getColor(R.color.iscur));
                initData(DateUtils.getBeforeWeekStartTime(), DateUtils.getBeforeWeekEndTime());
                dismiss(llCalendar, calendarHeight);
                break;
            case R.id.tv_time5:
                refresh();
                handler.sendEmptyMessage(101);
                aMap.clear();
                tvTime5.setBackgroundResource(R.drawable.corner_view_green_white);
                tvTime5.setTextColor(getResources().getColor(R.color.iscur));
                // Opens the custom range panel. If no range is set yet, both ends default to the
                // current time as "yyyy-MM-dd HH:mm", with each field zero-padded.
                if (starttime == null || endtime == null) {
                    Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR); // 获取当前年份
                    int mMonth = c.get(Calendar.MONTH);// 获取当前月份
                    int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
                    int mHour = c.get(Calendar.HOUR_OF_DAY); //时
                    int mMinute = c.get(Calendar.MINUTE); //分
                    String month = "";
                    String day = "";
                    String hour = "";
                    String minute = "";
                    // Calendar.MONTH counts from 0, so it is shifted by 1 before padding. Month
                    // index 2 becomes "03", and minute 5 becomes "05".
                    if ((mMonth + 1) < 10) {
                        month = "0" + (mMonth + 1);
                    } else {
                        month = "" + (mMonth + 1);
                    }
                    if (mDay < 10) {
                        day = "0" + mDay;
                    } else {
                        day = "" + mDay;
                    }
                    if (mHour < 10) {
                        hour = "0" + mHour;
                    } else {
                        hour = "" + mHour;
                    }
                    if (mMinute < 10) {
                        minute = "0" + mMinute;
                    } else {
                        minute = "" + mMinute;
                    }
                    endtime = starttime = mYear + "-" + month + "-" + day + " " + hour + ":" + minute;
                }
                tvStarttime.setText(starttime);
                tvEndtime.setText(endtime);
                show(llCalendar, calendarHeight);
                break;
            case R.id.tv_sure:
                // Strips '-', ' ' and ':' and appends "00" for seconds, so a value in the default
                // layout "yyyy-MM-dd HH:mm" becomes the 14-digit form "yyyyMMddHHmmss".
                initData(starttime.replace("-", "").replace(" ", "").replace(":", "") + "00",
                        endtime.replace("-", "").replace(" ", "").replace(":", "") + "00");
                dismiss(llCalendar, calendarHeight);
                break;
            case R.id.tv_cancel:
                dismiss(llCalendar, calendarHeight);
                break;
            case R.id.tv_starttime:
                // Each picker's confirmed value replaces the stored bound and its label; the
                // request is sent only when tv_sure is pressed.
                DialogMyDatePicker startdialog = new DialogMyDatePicker(getActivity());
                startdialog.setSureListener(new DialogMyDatePicker.Sure() {
                    @Override
                    public void onSure(String item) {
                        starttime = item;
                        tvStarttime.setText(starttime);
                    }
                });
                startdialog.show();
                break;
            case R.id.tv_endtime:
                DialogMyDatePicker enddialog = new DialogMyDatePicker(getActivity());
                enddialog.setSureListener(new DialogMyDatePicker.Sure() {
                    @Override
                    public void onSure(String item) {
                        endtime = item;
                        tvEndtime.setText(endtime);
                    }
                });
                enddialog.show();
                break;
            case R.id.iv_play:
                // Playback needs at least two points, because each step animates between a pair.
                // With the play icon showing, index 0 starts from the beginning and a positive
                // index resumes straight from that point. Otherwise the button pauses by setting
                // istop.
                if (tracks != null && tracks.size() > 1) {
                    if ((Boolean) ivPlay.getTag()) {
                        ivPlay.setImageResource(R.mipmap.icon_track_stop);
                        ivPlay.setTag(false);
                        istop = false;
                        if (index == 0) {
                            startPlayback();
                        } else if (index > 0) {
                            moveCar();
                        }
                    } else {
                        ivPlay.setImageResource(R.mipmap.icon_track_play);
                        ivPlay.setTag(true);
                        istop = true;
                    }
                }
                break;
            case R.id.tv_speed:
                // A tag of true means slow (speedFactor 1). The fast setting, speedFactor 2, halves every
                // step duration.
                if ((Boolean) tvSpeed.getTag()) {
                    tvSpeed.setText("快");
                    tvSpeed.setTag(false);
                    speedFactor = 2;
                } else {
                    tvSpeed.setText("慢");
                    tvSpeed.setTag(true);
                    speedFactor = 1;
                }
                break;
        }
    }

    /**
     * Makes the view visible and grows its height from 0 to the given height over 300 ms,
     * rewriting the layout params on every frame.
     */
    public void show(final View v, int height) {
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, height).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                v.getLayoutParams().height = value;
                v.setLayoutParams(v.getLayoutParams());
            }
        });
        animator.start();
    }

    /**
     * Shrinks the height to 0 over 300 ms and sets the view to GONE on the last frame. The height
     * stays at 0, which matches where show starts.
     */
    public void dismiss(final View v, int height) {
        ValueAnimator animator = ValueAnimator.ofInt(height, 0).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (value == 0) {
                    v.setVisibility(View.GONE);
                }
                v.getLayoutParams().height = value;
                v.setLayoutParams(v.getLayoutParams());
            }
        });
        animator.start();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles SendTractClose. It resets the range highlights, the play and speed controls, the
     * index and the progress bar. With tracks set to null, the play button does nothing until a
     * new range loads.
     */
    private void closeState() {
        refresh();
        llCalendar.setVisibility(View.INVISIBLE);
        ivPlay.setTag(true);
        ivPlay.setImageResource(R.mipmap.icon_track_play);
        tvSpeed.setText("慢");
        tvSpeed.setTag(true);
        speedFactor = 1;
        index = 0;
        timeline.setProgress(0);
        tracks = null;
        mDatas = new ArrayList<>();
    }

    /**
     * Gives all five range buttons the unselected style before a single one is highlighted again.
     */
    private void refresh() {
        tvTime1.setBackgroundResource(R.drawable.corner_view_white3);
        tvTime1.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTime2.setBackgroundResource(R.drawable.corner_view_white3);
        tvTime2.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTime3.setBackgroundResource(R.drawable.corner_view_white3);
        tvTime3.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTime4.setBackgroundResource(R.drawable.corner_view_white3);
        tvTime4.setTextColor(getResources().getColor(R.color.textcolor3));
        tvTime5.setBackgroundResource(R.drawable.corner_view_white3);
        tvTime5.setTextColor(getResources().getColor(R.color.textcolor3));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendDeviceHas messageEvent) {
        if (messageEvent != null) {
            if (messageEvent.isHas()) {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendTractClose messageEvent) {
        closeState();
    }

    /**
     * The only place aMap is assigned. Every map call in this class depends on this event arriving
     * first, and ThreadMode.MAIN delivers it on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnHintFinish(SendTractLine messageEvent) {
        if (messageEvent != null) {
            aMap = messageEvent.getaMap();
        }
    }

    /**
     * Turns a step into a marker rotation in degrees, working on raw latitude and longitude
     * differences. Due north gives 0 and due south gives 180. Northeast at 45° has slope 1 and
     * gives 45 - 90 = -45. Southwest has slope 1 with a falling latitude, so 180 is added, giving
     * 135.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltaAngle = 0;
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltaAngle = 180;
        }
        double radian = Math.atan(slope);
        return 180 * (radian / Math.PI) + deltaAngle - 90;
    }

    /**
     * Returns Double.MAX_VALUE for an equal longitude. getAngle treats that as a vertical step,
     * and two identical points fall into it and give 180.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return (toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude);

    }
}
