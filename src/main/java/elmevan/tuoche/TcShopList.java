/*
 * Lists the tow shops, filtered by the keyword in the search box. initView binds the adapter and
 * makes the search button hide the keyboard and call initData again. initData sends the box's
 * trimmed text with the session token and refills mDatas from the reply. Because initData reads
 * et_search, initView must run first.
 */
package elmevan.tuoche;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimpleList;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.adapter.RepairShopAdapter;

/**
 * 拖车门店: the tow shops, all of them or those matching the keyword searched for.
 */
public class TcShopList extends BackHandledFragment {
    private View rootView;
    /**
     * Read by every initData call, including the first one from onCreateView.
     */
    private EditText et_search;
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    private RepairShopAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_tcshoplist, null);
        // Must come before initData, which reads et_search and would throw while that field is
        // still null.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("拖车门店");
        et_search = (EditText) rootView.findViewById(R.id.et_search);
        ListView lvShop = (ListView) rootView.findViewById(R.id.lv_shop);
        adapter = new RepairShopAdapter(getActivity(), mDatas);
        lvShop.setAdapter(adapter);
        rootView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before reloading, so the new rows are not covered.
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                // Each tap starts another request. Every reply clears and refills the list, so
                // whichever reply arrives last is what shows.
                initData();
            }
        });
    }

    private void initData() {
        // trim drops leading and trailing spaces, so "  bike " is sent as "bike".
        ApiUtil.getApiService().trailershops(DemoApplication.getToken(), et_search.getText().toString().trim()).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                // Dropped once the fragment is detached, since getActivity would be null and
                // getResources would throw.
                if (!isAdded()) return;
                try {
                    MessageForSimpleList entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        mDatas.clear();
                        // A null data list leaves no rows after the clear.
                        if (entity.getData() != null) {
                            mDatas.addAll(entity.getData());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Reached when a null body from an unsuccessful status makes getCode throw.
                    // The user sees the generic error.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static TcShopList newInstance() {
        TcShopList fragment = new TcShopList();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
