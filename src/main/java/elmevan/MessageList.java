/*
 * Shows one kind of message list, chosen by the "type" argument, inside a pull-to-refresh view.
 * Only type "1" fetches alarm records from the server, page by page; other types show the empty
 * view. onCreateView binds the views and builds the adapter over mDatas, then requests page 1 for
 * type "1". The refresh and load-more callbacks call initData, and each reply appends to the
 * shared mDatas, advances page and sets isLoadAll once a short page arrives. Tapping a row opens
 * SonActivity with that alarm's position and details.
 */
package elmevan;

import activity.SonActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSos;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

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

@SuppressLint("all")
public class MessageList extends BackHandledFragment {

    private View rootView;
    Unbinder unbinder;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.defalut)
    View defalut;
    @BindView(R.id.lv_message)
    ListView lvMessage;
    @BindView(R.id.springview)
    SpringView springview;

    private MessageAdapter adapter;

    /**
     * Next page to request. It starts at 1, is reset to 1 by refresh and goes up by one after each
     * answered request, so page 1 also marks a reload that must clear the old rows.
     */
    private int page = 1;
    /**
     * Page size sent to the server and also the test for the last page: a reply with any other
     * number of rows ends loading.
     */
    private int count = 30;
    private ArrayList<EntityForSimple> mDatas = new ArrayList<EntityForSimple>();

    /**
     * Set once a page comes back short. Load-more then only closes the footer until a refresh
     * clears the flag.
     */
    private boolean isLoadAll = false;
    String type = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messagelist, null);
        unbinder = ButterKnife.bind(this, rootView);
        // Expects the argument bundle that newInstance builds; both the title and whether data is
        // fetched depend on this value.
        type = getArguments().getString("type");
        initView();
        if (type.equals("1")) {
            initData(page);
        } else {
            defalut.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    public void initData(int p) {
        // Only type "1" has rows on the server: a pull on the other lists just closes.
        if (!type.equals("1")) {
            springview.onFinishFreshAndLoad();
            return;
        }
        // Page and size go to the server as strings. The reply handler reads the page field rather
        // than p, and both callers pass the current page.
        ApiUtil.getApiService().getAllAlarmsForDevice(DemoApplication.getToken(), DemoApplication.getDeviceid(), p + "", count + "").enqueue(new Callback<MessageForSos>() {
            @Override
            public void onResponse(Call<MessageForSos> call, Response<MessageForSos> response) {
                // Replies that arrive after the fragment is detached are dropped, since the toasts
                // and resources below need an attached activity.
                if (!isAdded()) return;
                try {
                    // A first-page reply clears the old rows before appending, so a refresh
                    // replaces the list instead of extending it.
                    if (page == 1) {
                        springview.onFinishFreshAndLoad();
                        mDatas.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        springview.onFinishFreshAndLoad();
                    }
                    page = page + 1;
                    // Retrofit gives a null body for a non-2xx reply; the NullPointerException
                    // from getCode then lands in the catch below and shows the generic error
                    // toast.
                    MessageForSos entity = response.body();
                    // Only code "10008" reads the data, a success without data having no alarms. Any
                    // other code shows the empty view and the server's message.
                    if (entity.getCode().equals("10008")) {
                        ArrayList<EntityForSimple> alarms = entity.getData() == null ? new ArrayList<EntityForSimple>() : entity.getData().getAlarms();
                        // This check runs before the new rows are added, so the empty view shows
                        // only when nothing was listed and nothing arrived, for example page 1
                        // with zero alarms.
                        if (mDatas.isEmpty() && alarms.isEmpty()) {
                            defalut.setVisibility(View.VISIBLE);
                        } else {
                            defalut.setVisibility(View.GONE);
                        }
                        // Example with count 30: a page of 12 rows sets isLoadAll. A full page of
                        // 30 does not, so a list of exactly 30 takes one more request that returns
                        // 0 rows and then stops.
                        if (alarms.size() != count) {
                            isLoadAll = true;
                        }
                        mDatas.addAll(alarms);
                        adapter.notifyDataSetChanged();
                    } else {
                        defalut.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MessageForSos> call, Throwable t) {
                if (!isAdded()) return;
                // On failure the spinner is closed and page is left unchanged, so the next pull
                // retries the same page.
                springview.onFinishFreshAndLoad();
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void initView() {
        if (type.equals("1")) {
            // Titles are fixed text picked by type: "1", "2", or any other value.
            tvTitle.setText("报警消息");
        } else if (type.equals("2")) {
            tvTitle.setText("订单消息");
        } else {
            tvTitle.setText("系统公告");
        }
        adapter = new MessageAdapter(getActivity(), mDatas);
        lvMessage.setAdapter(adapter);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the tapped alarm's coordinates, device name, alarm type and time to
                // SonActivity, whose "code" extra selects the detail screen. position indexes
                // mDatas directly, the same list the adapter shows.
                Intent intent = new Intent(getActivity(), SonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("code", Constant.MessageParticulars);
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

    private void initSpringView() {
        springview = (SpringView) rootView.findViewById(R.id.springview);
        springview.setType(SpringView.Type.FOLLOW);
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 and clears the end flag, so load-more works again
                // after new alarms appear.
                isLoadAll = false;
                page = 1;
                initData(page);
            }

            @Override
            public void onLoadmore() {
                // When everything is loaded, the footer is closed at once without sending a
                // request.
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
     * Creates the fragment with the type argument that onCreateView reads; the bare constructor
     * leaves that argument unset.
     */
    public static MessageList newInstance(String type) {
        MessageList fragment = new MessageList();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

}
