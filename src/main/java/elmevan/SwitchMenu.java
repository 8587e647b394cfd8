/*
 * Keeps nine on/off settings for the current token and device in step with a server. On creation
 * it fetches all nine states and applies them to the switches. After that, each switch change is
 * sent on its own as an index from 1 to 9 with the new state, and the switch is flipped back when
 * the server does not confirm the change. Both calls treat only the response code "10008" as
 * success, and any other code shows the server's message. Every callback first checks isAdded,
 * because getActivity and getResources are unusable once the fragment is detached.
 */
package elmevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bean.MessageForSimple;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.myview.SwitchView;

/**
 * 设置开关菜单
 */
public class SwitchMenu extends BackHandledFragment {
    private View rootView;
    /**
     * Assigned in initView; switchViewN matches setting index N both in the fetched data and in
     * submit.
     */
    private SwitchView switchView1, switchView2, switchView3, switchView4, switchView5, switchView6, switchView7, switchView8, switchView9;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_switchmenu, null);
        // initData runs before initView, yet the switches are assigned by the time its callback
        // runs: Retrofit's enqueue delivers callbacks asynchronously on the main thread, which
        // cannot happen until onCreateView has returned.
        initData();
        initView();
        return rootView;
    }

    private void initData() {
        // Fetches all nine flags in one request keyed by the stored token and device id; the
        // answer arrives later through the callback below.
        ApiUtil.getApiService().getsetting(DemoApplication.getToken(), DemoApplication.getDeviceid()).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                if (!isAdded()) return;
                // A null body or null data throws inside the try. The switches keep their layout
                // defaults and the error text is shown.
                try {
                    MessageForSimple entity = response.body();
                    // Only the success code applies the flags, mapping isOne through isNine to
                    // switchView1 through switchView9; on any other code the switches keep their
                    // layout defaults.
                    if (entity.getCode().equals("10008")) {
                        switchView1.setOpened(entity.getData().isOne());
                        switchView2.setOpened(entity.getData().isTwo());
                        switchView3.setOpened(entity.getData().isThree());
                        switchView4.setOpened(entity.getData().isFour());
                        switchView5.setOpened(entity.getData().isFive());
                        switchView6.setOpened(entity.getData().isSix());
                        switchView7.setOpened(entity.getData().isSeven());
                        switchView8.setOpened(entity.getData().isEight());
                        switchView9.setOpened(entity.getData().isNine());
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

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.sos_type_setting);
        switchView1 = (SwitchView) rootView.findViewById(R.id.switchview1);
        switchView2 = (SwitchView) rootView.findViewById(R.id.switchview2);
        switchView3 = (SwitchView) rootView.findViewById(R.id.switchview3);
        switchView4 = (SwitchView) rootView.findViewById(R.id.switchview4);
        switchView5 = (SwitchView) rootView.findViewById(R.id.switchview5);
        switchView6 = (SwitchView) rootView.findViewById(R.id.switchview6);
        switchView7 = (SwitchView) rootView.findViewById(R.id.switchview7);
        switchView8 = (SwitchView) rootView.findViewById(R.id.switchview8);
        switchView9 = (SwitchView) rootView.findViewById(R.id.switchview9);
        // One shared listener serves all nine switches and tells them apart by view id.
        switchView1.setChangeListener(listener);
        switchView2.setChangeListener(listener);
        switchView3.setChangeListener(listener);
        switchView4.setChangeListener(listener);
        switchView5.setChangeListener(listener);
        switchView6.setChangeListener(listener);
        switchView7.setChangeListener(listener);
        switchView8.setChangeListener(listener);
        switchView9.setChangeListener(listener);
    }

    /**
     * Takes no arguments, because the token and device id are read from DemoApplication each time
     * a request is made.
     */
    public static SwitchMenu newInstance() {
        SwitchMenu fragment = new SwitchMenu();
        return fragment;
    }

    public SwitchView.ChangeListener listener = new SwitchView.ChangeListener() {
        @Override
        public void listener(View v, boolean ischecked) {
            // Maps each switch's id to its setting index, e.g. toggling switchview4 on calls
            // submit(4, true); any other id is ignored because there is no default case.
            switch (v.getId()) {
                case R.id.switchview1:
                    submit(1, ischecked);
                    break;
                case R.id.switchview2:
                    submit(2, ischecked);
                    break;
                case R.id.switchview3:
                    submit(3, ischecked);
                    break;
                case R.id.switchview4:
                    submit(4, ischecked);
                    break;
                case R.id.switchview5:
                    submit(5, ischecked);
                    break;
                case R.id.switchview6:
                    submit(6, ischecked);
                    break;
                case R.id.switchview7:
                    submit(7, ischecked);
                    break;
                case R.id.switchview8:
                    submit(8, ischecked);
                    break;
                case R.id.switchview9:
                    submit(9, ischecked);
                    break;
            }
        }
    };

    /**
     * Sends one setting change and undoes it in the UI if the server rejects it. index and
     * ischecked are sent as strings, so submit(3, false) sends "3" and "false"; the inner callback
     * reads both, so they are declared final.
     */
    public void submit(final int index, final boolean ischecked) {
        ApiUtil.getApiService().setting(DemoApplication.getToken(), DemoApplication.getDeviceid(), index + "", ischecked + "").enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                if (!isAdded()) return;
                try {
                    MessageForSimple entity = response.body();
                    // A non-success code means the server did not take the change, so the switch
                    // at this index is set back to !ischecked, the state it had before the user
                    // toggled it.
                    if (!entity.getCode().equals("10008")) {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                        switch (index) {
                            case 1:
                                switchView1.setOpened(!ischecked);
                                break;
                            case 2:
                                switchView2.setOpened(!ischecked);
                                break;
                            case 3:
                                switchView3.setOpened(!ischecked);
                                break;
                            case 4:
                                switchView4.setOpened(!ischecked);
                                break;
                            case 5:
                                switchView5.setOpened(!ischecked);
                                break;
                            case 6:
                                switchView6.setOpened(!ischecked);
                                break;
                            case 7:
                                switchView7.setOpened(!ischecked);
                                break;
                            case 8:
                                switchView8.setOpened(!ischecked);
                                break;
                            case 9:
                                switchView9.setOpened(!ischecked);
                                break;
                        }
                    }

                } catch (Exception e) {
                    // A null body or any other exception while reading the response is handled
                    // like a rejection: the error text is shown and the same switch is restored to
                    // its previous state.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    switch (index) {
                        case 1:
                            switchView1.setOpened(!ischecked);
                            break;
                        case 2:
                            switchView2.setOpened(!ischecked);
                            break;
                        case 3:
                            switchView3.setOpened(!ischecked);
                            break;
                        case 4:
                            switchView4.setOpened(!ischecked);
                            break;
                        case 5:
                            switchView5.setOpened(!ischecked);
                            break;
                        case 6:
                            switchView6.setOpened(!ischecked);
                            break;
                        case 7:
                            switchView7.setOpened(!ischecked);
                            break;
                        case 8:
                            switchView8.setOpened(!ischecked);
                            break;
                        case 9:
                            switchView9.setOpened(!ischecked);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
