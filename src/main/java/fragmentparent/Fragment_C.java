/*
 * Shows a fixed list of two default EntityForSimple entries through MainMessageAdapter in a
 * FullListview, under the status bar on older systems. A single bound view opens SonActivity with
 * the FindCarNotice code. Nothing is fetched.
 */
package fragmentparent;

import activity.SonActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bean.EntityForSimple;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import java.util.ArrayList;

import util.Constant;
import util.adapter.MainMessageAdapter;
import util.myview.FullListview;

public class Fragment_C extends Fragment {
    private Bundle bundle;
    private Intent intent;
    private View rootView;
    @BindView(R.id.lv_message)
    FullListview lvMessage;
    Unbinder unbinder;
    @BindView(R.id.linear)
    LinearLayout linear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_fragment_c, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The window lays out behind the status bar, so below API 23 the container is pushed down
        // by the status bar height that DemoApplication reports.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            linear.setPadding(0, DemoApplication.getStateBar(getActivity()), 0, 0);//状态栏高度
        }
        //选择性的全屏2
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        return rootView;
    }

    /**
     * Field-level list handed to the adapter; initView fills it.
     */
    ArrayList<EntityForSimple> datas = new ArrayList<>();


    public void initView() {
        // Two default-constructed entries are the only rows; their content depends on what
        // MainMessageAdapter shows for empty fields.
        datas.add(new EntityForSimple());
        datas.add(new EntityForSimple());
        lvMessage.setAdapter(new MainMessageAdapter(getActivity(), datas));
    }

    public static Fragment_C newInstance() {
        Fragment_C fragment = new Fragment_C();
        return fragment;
    }

    @Override
    public void onResume() {
        // Only calls the superclass; nothing is refreshed on resume.
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The lv_content view opens SonActivity with the FindCarNotice code and no other extras.
     */
    @OnClick(R.id.lv_content)
    public void onViewClicked() {
        intent = new Intent(getActivity(), SonActivity.class);
        bundle = new Bundle();
        bundle.putInt("code", Constant.FindCarNotice);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
