/*
 * Shows one device's summary card inside a fragment. newInstance stores an EntityForSimple under
 * the "data" argument. onCreateView inflates the layout, binds the views with ButterKnife, reads
 * the entity back and fills the card in initView. The logo, name, a brand-model-colour line and
 * the plate number come from the entity, and a non-empty IMEI decides whether three extra action
 * labels and their dividers are shown. Tapping any of the four action labels stores the device id
 * in DemoApplication and opens SonActivity with an int "code" extra chosen by the label, while
 * onDestroyView calls EventBus unregister and releases the view binding.
 */
package SoldeLio;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.EntityForSimple;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import org.greenrobot.eventbus.EventBus;

import util.Constant;

@SuppressLint("all")
public class DeviceList extends Fragment {
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_model)
    TextView tvModel;
    @BindView(R.id.tv_no)
    TextView tvNo;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.tv_rall)
    TextView tvRall;
    @BindView(R.id.tv_track)
    TextView tvTrack;
    @BindView(R.id.tv_sos)
    TextView tvSos;
    @BindView(R.id.v_line1)
    View vLine1;
    @BindView(R.id.v_line2)
    View vLine2;
    @BindView(R.id.v_line3)
    View vLine3;
    /**
     * Entity read from the arguments in onCreateView. It is null when the "data" argument is
     * absent, and then initView and onViewClicked both do nothing.
     */
    EntityForSimple data;
    /**
     * Rebuilt on every click in onViewClicked, so these two fields only ever hold the most recent
     * launch request.
     */
    Intent intent;
    Bundle bundle;
    View rootView;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, which clears the
     * bound view fields.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        // Binding has to happen before initView, because initView writes straight into the bound
        // views.
        unbinder = ButterKnife.bind(this, rootView);
        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance (or otherwise given arguments) before its view is built.
        data = (EntityForSimple) getArguments().getSerializable("data");
        initView();
        return rootView;
    }

    /**
     * The logo uses the first non-empty of img1, img2 and img3 (a URL the server leaves out counts
     * as empty); when all three are empty, the ImageView keeps whatever the layout gives it.
     */
    private void initView() {
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.getImg1())) {
            // Placeholder, error and fallback all use the same colour, so the logo slot shows that
            // colour while the image loads and if the load fails.
            Glide.with(getActivity()).load(data.getImg1()).error(R.color.textcolor3).placeholder(R.color.textcolor3).fallback(R.color.textcolor3).into(ivLogo);
        } else if (!TextUtils.isEmpty(data.getImg2())) {
            Glide.with(getActivity()).load(data.getImg2()).error(R.color.textcolor3).placeholder(R.color.textcolor3).fallback(R.color.textcolor3).into(ivLogo);
        } else if (!TextUtils.isEmpty(data.getImg3())) {
            Glide.with(getActivity()).load(data.getImg3()).error(R.color.textcolor3).placeholder(R.color.textcolor3).fallback(R.color.textcolor3).into(ivLogo);
        }
        if (data != null) {
            tvName.setText(data.getDevicename());
            // Model and colour each get a leading dash only when non-empty. With brand "A", model
            // "B" and colour "", the line reads "A-B"; with both empty it reads just "A".
            String model = "";
            String color = "";
            if (!data.getModel().equals("")) {
                model = "-" + data.getModel();
            }
            if (!data.getColor().equals("")) {
                color = "-" + data.getColor();
            }
            tvModel.setText(data.getBrandname() + model + color);
            tvNo.setText(data.getPlatenumber());
            // Only a device with an IMEI gets the three extra actions and their dividers.
            // tvMessage is not touched here, so its visibility comes from the layout alone.
            if (!data.getImei().isEmpty()) {
                vLine1.setVisibility(View.VISIBLE);//控制布局是否显示
                vLine2.setVisibility(View.VISIBLE);
                vLine3.setVisibility(View.VISIBLE);
                tvRall.setVisibility(View.VISIBLE);
                tvTrack.setVisibility(View.VISIBLE);
                tvSos.setVisibility(View.VISIBLE);
            } else {
                vLine1.setVisibility(View.GONE);//控制布局是否显示
                vLine2.setVisibility(View.GONE);
                vLine3.setVisibility(View.GONE);
                tvRall.setVisibility(View.GONE);
                tvTrack.setVisibility(View.GONE);
                tvSos.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Puts the entity into the arguments Bundle under the same "data" key that onCreateView reads,
     * so it survives fragment recreation along with the arguments.
     */
    public static DeviceList newInstance(EntityForSimple data) {
        DeviceList fragment = new DeviceList();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // After this call the bound view fields are cleared, so nothing may touch them until
        // onCreateView binds again.
        unbinder.unbind();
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
     * One handler serves all four labels and picks the target screen by view id. A click made
     * while no entity is loaded does nothing.
     */
    @OnClick({R.id.tv_message, R.id.tv_rall, R.id.tv_sos, R.id.tv_track})
    public void onViewClicked(View view) {
        if (data != null) {
            // The device id is stored before startActivity, so it is already set by the time
            // SonActivity is launched.
            DemoApplication.setDeviceid(data.getDeviceid());
            switch (view.getId()) {
                case R.id.tv_message:
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    // The four cases differ only in the "code" extra: tv_message sends
                    // DeviceParticulars, tv_rall sends Rall, tv_sos sends SwitchMenu and tv_track
                    // sends Track.
                    bundle.putInt("code", Constant.DeviceParticulars);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.tv_rall:
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("code", Constant.Rall);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.tv_sos:
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("code", Constant.SwitchMenu);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.tv_track:
                    intent = new Intent(getActivity(), SonActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("code", Constant.Track);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    }
}
