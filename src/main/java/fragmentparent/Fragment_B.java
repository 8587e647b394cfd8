/*
 * Shows a paged list of alarm rows for the current device, fetched with the token and device id
 * from DemoApplication, with pull-to-refresh and load-more through SpringView. The fields page,
 * isLoadAll and mDatas are shared between the SpringView listener and the request callbacks. A
 * refresh resets them so the next response replaces the list, and each load-more appends the
 * following page. Tapping a row opens SonActivity with that alarm's location and details. Three
 * buttons open SonActivity's message list with type 1, 2 or 3.
 */
package fragmentparent;

import activity.SonActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSos;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.adapter.MessageAdapter;
import util.myview.springview.DefaultFooter;
import util.myview.springview.DefaultHeader;
import util.myview.springview.SpringView;

public class Fragment_B extends Fragment {
    Bundle bundle;
    Intent intent;
    private View rootView;
    @BindView(R.id.lv_message)
    ListView lvMessage;
    @BindView(R.id.linear)
    RelativeLayout linear;
    Unbinder unbinder;
    @BindView(R.id.springview)
    SpringView springview;
    @BindView(R.id.defalut)
    View defalut;

    /**
     * Next page to request, 1-based; refresh sets it back to 1 and each handled response moves it
     * on.
     */
    private int page = 1;
    /**
     * Page size sent to the server; it also marks the last page, because a response shorter than
     * this sets isLoadAll.
     */
    private int count = 30;
    /**
     * The adapter is given this same list object, so the callbacks change it in place and then
     * call notifyDataSetChanged.
     */
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();

    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_fragment_b, container, false);
        // Binding must come before initView and initData, which use the bound views; onDestroyView
        // releases them through unbinder.
        unbinder = ButterKnife.bind(this, rootView);
        //选择性的全屏2
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData(page);
        return rootView;
    }


    public void initView() {

        adapter = new MessageAdapter(getActivity(), mDatas);
        lvMessage.setAdapter(adapter);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("code", Constant.MessageParticulars);
                // The clicked row is read from mDatas by position, and its fields are passed as
                // extras under fixed keys.
                bundle.putString("lat", mDatas.get(position).getLat());
                bundle.putString("lng", mDatas.get(position).getLng());
                bundle.putString("name", mDatas.get(position).getDevicename());
                bundle.putString("content", mDatas.get(position).getAlarmType());
                bundle.putString("time", mDatas.get(position).getAlarmTime());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        initSpringView();
    }


    public void initData(int pageIndex) {
        // Page index and size are sent as strings by appending them to an empty string.
        ApiUtil.getApiService().getAllAlarmsForDevice(DemoApplication.getToken(), DemoApplication.getDeviceid(), "" + pageIndex, "" + count).enqueue(new Callback<MessageForSos>() {
            @Override
            public void onResponse(Call<MessageForSos> call, Response<MessageForSos> response) {
                // The response can arrive after the fragment has left its activity, when
                // getActivity and getResources are no longer usable, so it is dropped.
                if (!isAdded()) return;
                try {
                    // Page 1, from the first load or a refresh, drops the old rows before the new
                    // ones are added; both branches close the spinner.
                    if (page == 1) {
                        springview.onFinishFreshAndLoad();
                        mDatas.clear();
                    } else {
                        springview.onFinishFreshAndLoad();
                    }
                    // The page moves on for every response that reaches this point, whatever code
                    // the body carries.
                    page++;
                    MessageForSos entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        // The default view shows only when no rows are held and this page brought
                        // none.
                        if (mDatas.isEmpty() && entity.getData().getAlarms().isEmpty()) {
                            defalut.setVisibility(View.VISIBLE);
                        } else {
                            defalut.setVisibility(View.GONE);
                        }
                        // With count 30, a page of 12 alarms sets isLoadAll, so later load-mores
                        // send no request; a full page of 30 leaves it false.
                        if (entity.getData().getAlarms().size() != count) {
                            isLoadAll = true;
                        }
                        mDatas.addAll(entity.getData().getAlarms());
                        adapter.notifyDataSetChanged();

                    } else {
                        // Any code other than "10008" shows the default view and the server's
                        // message.
                        defalut.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A null body or null data: a refresh has already dropped the old rows, so the
                    // adapter is told, and the failure is shown.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSos> call, Throwable t) {
                if (!isAdded()) return;
                // A failed request closes the spinner but leaves page and rows unchanged, so the
                // next load-more asks for the same page again.
                springview.onFinishFreshAndLoad();
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Set when a page comes back shorter than count; only a refresh clears it.
     */
    private boolean isLoadAll = false;

    private void initSpringView() {

        springview = (SpringView) rootView.findViewById(R.id.springview);
        springview.setType(SpringView.Type.FOLLOW);
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag and restarting at page 1 makes the response clear mDatas
                // before adding.
                isLoadAll = false;
                page = 1;

                initData(page);
            }

            @Override
            public void onLoadmore() {
                // Once every page has arrived, load-more only closes the footer.
                if (isLoadAll) {
                    springview.onFinishFreshAndLoad();
                } else {
                    initData(page);
                }

            }
        });
        springview.setHeader(new DefaultHeader(getActivity()));
        springview.setFooter(new DefaultFooter(getActivity()));


    }

    /**
     * Takes no arguments; the token and device id are read from DemoApplication at request time.
     */
    public static Fragment_B newInstance() {
        Fragment_B fragment = new Fragment_B();
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound views are unusable; the callbacks check isAdded before
        // touching them.
        unbinder.unbind();
    }

    /**
     * The three buttons differ only in the type extra, "1", "2" or "3", sent with the MessageList
     * code.
     */
    @OnClick({R.id.tv_message1, R.id.tv_message2, R.id.tv_message3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_message1:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.MessageList);
                bundle.putString("type", "1");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_message2:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.MessageList);
                bundle.putString("type", "2");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_message3:
                intent = new Intent(getActivity(), SonActivity.class);
                bundle = new Bundle();
                bundle.putInt("code", Constant.MessageList);
                bundle.putString("type", "3");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}
