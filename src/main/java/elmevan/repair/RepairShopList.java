/*
 * Lists the repair shops in a ListView and opens a shop's details on tap. initView binds the
 * adapter to mDatas and sets the row click. initData fetches the shops with the session token and
 * refills mDatas in place. A row's position indexes mDatas, so the click reads the entity at the
 * same position the adapter was given.
 */
package elmevan.repair;

import activity.SonActivity;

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
import bean.MessageForSimpleList;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.Constant;
import util.adapter.RepairShopAdapter;

/**
 * 维修门店: the repair shops; a row opens the shop's page.
 */
public class RepairShopList extends BackHandledFragment {
    private View rootView;
    /**
     * Given to the adapter once, then only cleared and refilled and never reassigned.
     */
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    private RepairShopAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_repairshoplist, null);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("维修门店");
        ListView lvShop = (ListView) rootView.findViewById(R.id.lv_shop);
        // Built before initData runs, because the reply handler calls notifyDataSetChanged on it.
        adapter = new RepairShopAdapter(getActivity(), mDatas);
        lvShop.setAdapter(adapter);
        lvShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SonActivity.class);
                // ShopParticulars (30) chooses the screen SonActivity shows, and the tapped entity
                // goes in the extra "mData".
                intent.putExtra("code", Constant.ShopParticulars);
                intent.putExtra("mData", mDatas.get(position));
                startActivity(intent);
            }
        });
    }

    private void initData() {
        ApiUtil.getApiService().rpshops(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                // The reply can land after the fragment has left its activity. At that point
                // getActivity is null and getResources would throw, so the reply is dropped.
                if (!isAdded()) return;
                try {
                    MessageForSimpleList entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        mDatas.clear();
                        // A null data list leaves mDatas empty after the clear, so no stale rows
                        // remain.
                        if (entity.getData() != null) {
                            mDatas.addAll(entity.getData());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Reached when the body is null, as Retrofit gives for an unsuccessful HTTP
                    // status, and getCode throws. The user sees the generic error.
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

    public static RepairShopList newInstance() {
        RepairShopList fragment = new RepairShopList();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
