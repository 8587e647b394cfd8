/*
 * Lists the user's bookings and lets them cancel one. initData fetches the list with the user's
 * token and shows it through YueHistoryAdapter. A row's close action calls cancel with that row's
 * bookId and position. A successful cancel marks the row as cancelled locally instead of fetching
 * the list again. Any MessageRefreshEvent received while the view exists triggers a full reload
 * through initData.
 */
package elmevan.yue;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;
import bean.MessageForSimpleList;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.adapter.YueHistoryAdapter;
import util.event.MessageRefreshEvent;

/**
 * des:预约单列表
 */
public class YueHistoryList extends BackHandledFragment {

    Unbinder unbinder;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_repairlist)
    ListView lvRepairlist;
    private View rootView;
    private ArrayList<EntityForSimple> datas = new ArrayList<>();
    private YueHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_yuehistorylist, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Registered here and unregistered in onDestroyView, so reload events only act while this
        // view exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        tvTitle.setText("我的预约单");
    }

    public void initData() {
        ApiUtil.getApiService().appointmentmybooks(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                if (!isAdded()) return;
                try {
                    MessageForSimpleList entity = response.body();
                    // Only code "10008" replaces the list. Other codes show the server's message,
                    // and null data leaves the current list on screen.
                    if (entity.getCode().equals("10008")) {
                        if (entity.getData() != null) {
                            // Every load replaces both the list and the adapter. The close
                            // listener reads the datas field when it fires, so it indexes into the
                            // list currently shown.
                            datas = entity.getData();
                            adapter = new YueHistoryAdapter(getActivity(), datas);
                            adapter.setCloseListener(new YueHistoryAdapter.Close() {
                                @Override
                                public void listener(int position) {
                                    // Passes the position along with the bookId so the cancel
                                    // response can update the same row.
                                    cancel(datas.get(position).getBookId(), position);
                                }
                            });
                            lvRepairlist.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                if (!isAdded()) return;
                Log.d("exception", String.valueOf(t.getMessage()));
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void cancel(String bookid, int position) {
        ApiUtil.getApiService().appointmentcanclebook(DemoApplication.getToken(), bookid).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                if (!isAdded()) return;
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        // Only the local row state changes. notifyDataSetChanged redraws the list
                        // without making a new request.
                        datas.get(position).setState("已取消");
                        adapter.notifyDataSetChanged();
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

    public static YueHistoryList newInstance() {
        YueHistoryList fragment = new YueHistoryList();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(MessageRefreshEvent event) {
        // Any non-null event causes a full refetch, which builds a new adapter for the list view.
        if (event != null) {
            initData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
    }
}
