/*
 * Lists the device's safe regions fetched from the server and lets the user open, add or delete
 * them. initData loads the list once when the view is created. On success it replaces mDatas, and
 * initAdapter builds a new adapter over that list and wires the delete callback and row clicks.
 * Deleting asks for confirmation in a dialog, calls the server with the region id, and removes the
 * row only after the server reports success. Opening or adding a region pushes a Rall_B fragment
 * onto the SonActivity host.
 */
package elmevan;

import activity.SonActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;
import bean.MessageForSimpleList;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.adapter.RallAdapter;
import util.dialog.DialogFromMiddle;

public class Rall_A extends BackHandledFragment {

    private View rootView;
    private ListView listView;

    private RallAdapter adapter;
    /**
     * Replaced by the server list on each successful load. The adapter is built over this same
     * list, so removals made here show after notifyDataSetChanged.
     */
    private ArrayList<EntityForSimple> mDatas = new ArrayList<EntityForSimple>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_rall_a, null);

        initView();
        initData();
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.map_rall);
        rootView.findViewById(R.id.iv_add).setOnClickListener(listener);

        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    public void initData() {
        // Token and device id come from the application object. The call takes no page arguments,
        // so one reply holds the whole list shown.
        ApiUtil.getApiService().getSafeRegions(DemoApplication.getToken(), DemoApplication.getDeviceid()).enqueue(new Callback<MessageForSimpleList>() {
            @Override
            public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                try {
                    MessageForSimpleList entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        // The adapter is only created here. Until a successful reply arrives, the
                        // ListView has no adapter and no row can be clicked or deleted.
                        mDatas = entity.getData();
                        initAdapter();
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception, including the null body Retrofit gives for an unsuccessful
                    // HTTP reply, is only printed, so the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimpleList> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initAdapter() {
        adapter = new RallAdapter(getActivity(), mDatas);

        adapter.setDeleteListener(new RallAdapter.MyItemDelete() {
            @Override
            public void listener(final int item) {

                DialogFromMiddle dialogFormMiddle = new DialogFromMiddle(getActivity());
                dialogFormMiddle.setSureListener(new DialogFromMiddle.Sure() {
                    @Override
                    public void onSure() {
                        ApiUtil.getApiService().deleteSafeRegions(DemoApplication.getToken(), DemoApplication.getDeviceid(), mDatas.get(item).getRegionid()).enqueue(new Callback<MessageForSimple>() {
                            @Override
                            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                                try {
                                    MessageForSimple entity = response.body();
                                    if (entity.getCode().equals("10008")) {
                                        // The row is removed by position only after the server
                                        // reports success, so a failed delete leaves the list
                                        // unchanged.
                                        mDatas.remove(item);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                                if (!isAdded()) return;
                                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                // The dialog only shows the confirmation texts; the delete request is sent only
                // from onSure.
                dialogFormMiddle.show(getString(R.string.dialog_title2), getString(R.string.dialog_content2), "", "", getString(R.string.dialog_yes2), getString(R.string.dialog_no2), true);
            }
        });

        listView.setAdapter(adapter);
        // A tapped row opens Rall_B with that region's id, center, name and radius, plus its two
        // alarm flags turned into the strings "true" or "false". The cast needs the host activity
        // to be a SonActivity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SonActivity) getActivity()).addFragment(Rall_B.newInstance(mDatas.get(position).getRegionid(), mDatas.get(position).getCenterlat(), mDatas.get(position).getCenterlng(), mDatas.get(position).getName(), "" + mDatas.get(position).isInalarm(), "" + mDatas.get(position).isOutalarm(), mDatas.get(position).getRadius()));
            }
        });
    }

    /**
     * Takes no arguments, because the region list comes from the server rather than from the
     * bundle.
     */
    public static Rall_A newInstance() {
        Rall_A fragment = new Rall_A();
        return fragment;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Adding opens Rall_B with all seven values empty instead of an existing region's
                // data.
                case R.id.iv_add:
                    ((SonActivity) getActivity()).addFragment(Rall_B.newInstance("", "", "", "", "", "", ""));
                    break;
            }
        }
    };

}
