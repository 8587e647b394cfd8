/*
 * Shows a pick list of one kind of device property and hands the row the user taps back to a
 * caller. The kind is chosen by the "type" argument set in newInstance. onCreateView reads the
 * arguments, binds the views, starts one asynchronous request for that type and attaches the
 * search box. When a request returns a code of "10008", its callback builds a
 * DevicesPropertyAdapter over a list and sets a click handler. That handler passes the tapped
 * row's shown name and an id to the static CallBackListener, then asks the hosting SonActivity to
 * go back. Only type "1" shows the search box, which filters that list in place.
 */
package elmevan;

import activity.SonActivity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import util.adapter.DevicesPropertyAdapter;

public class DeviceProperty extends BackHandledFragment {
    private View rootView;
    private ListView lv_property;
    private EditText et_search;

    private DevicesPropertyAdapter adapter;
    /**
     * Full list from the last successful load for types 1, 2, 5, 6 and 7, replaced by the server's
     * list each time. For type 1 it is the source the search filters from, and for types 2, 5, 6
     * and 7 the adapter shows it directly.
     */
    private ArrayList<EntityForSimple> mDatas = new ArrayList<EntityForSimple>();
    /**
     * Filtered copy that the type-1 adapter shows. It is cleared and refilled in place rather than
     * replaced, so the adapter built over it sees each change after notifyDataSetChanged.
     */
    private ArrayList<EntityForSimple> mSearchDatas = new ArrayList<EntityForSimple>();

    /**
     * Chooses both which request initData sends and whether the search box is visible. initData
     * also handles "5" and "6", and any other value leaves the list empty.
     */
    private String type = ""; //1店面 2品牌 3型号 4颜色 7 生产商
    /**
     * Read only by types "3" and "4", where it is matched against each brand's id to pick the
     * brand whose models or colours are listed.
     */
    private String brandid;

    /**
     * Static, so it is shared by every instance. Each newInstance call overwrites it, and a tap in
     * any open instance reports to the listener passed most recently.
     */
    private static CallBackListener mcall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent and returned for the fragment system to attach.
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_devicepropertylist, null);
        // getArguments() is only set by newInstance, so creating the fragment any other way leaves
        // it null and this line throws. A missing "type" key gives null, and the later type.equals
        // calls would throw.
        type = getArguments().getString("type");
        brandid = getArguments().getString("brandid");
        // initView must run first because it assigns lv_property and et_search, which the request
        // callbacks and initSearch use.
        initView();
        initData();
        initSearch();
        return rootView;
    }

    /**
     * Sends exactly one request, picked by type, with the token from DemoApplication. The result
     * arrives later on a callback, so the list stays empty until then.
     */
    private void initData() {
        if (type.equals("1")) {
            ApiUtil.getApiService().shopList(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
                @Override
                public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                    // The response can arrive after the fragment has left its activity, and then
                    // getActivity() and getResources() would not be usable. Returning early drops
                    // the result.
                    if (!isAdded()) return;
                    try {
                        final MessageForSimpleList entity = response.body();
                        // Only a code of "10008" fills the list. Any other code shows the server's
                        // own message instead.
                        if (entity.getCode().equals("10008")) {
                            mDatas = entity.getData();
                            // Copying the new data into mSearchDatas keeps the filtered list in
                            // sync with the full one. The search box starts empty, so every shop
                            // is shown at first.
                            mSearchDatas.clear();
                            mSearchDatas.addAll(mDatas);
                            // A new adapter replaces any earlier one, and initSearch's TextWatcher
                            // then filters through this instance.
                            adapter = new DevicesPropertyAdapter(getActivity(), mSearchDatas);
                            lv_property.setAdapter(adapter);
                            lv_property.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // position is an index into mSearchDatas, the list the adapter
                                    // shows, so after filtering it still points at the tapped
                                    // shop. The name is read from the row's tv_name view, not from
                                    // the data.
                                    mcall.listener(((TextView) view.findViewById(R.id.tv_name)).getText().toString(), mSearchDatas.get(position).getId());
                                    ((SonActivity) getActivity()).backTask();
                                }
                            });
                        } else {
                            // For example, a response with a code other than "10008" and a message
                            // of "token expired" shows that message, and the list stays as it was.
                            Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // A null body or null code throws inside this block and ends up here. The
                        // error text is shown and the list keeps its previous contents.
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
        } else if (type.equals("2")) {
            // Loads the same list as types "3" and "4", but shows the brands themselves rather
            // than one brand's entries.
            ApiUtil.getApiService().brandList(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
                @Override
                public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                    if (!isAdded()) return;
                    try {
                        final MessageForSimpleList entity = response.body();
                        if (entity.getCode().equals("10008")) {
                            // The adapter is built directly over mDatas, with no filtered copy,
                            // because the search box is hidden for this type.
                            mDatas = entity.getData();
                            adapter = new DevicesPropertyAdapter(getActivity(), mDatas);
                            lv_property.setAdapter(adapter);
                            lv_property.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Reports the tapped brand's name together with its id.
                                    mcall.listener(((TextView) view.findViewById(R.id.tv_name)).getText().toString(), mDatas.get(position).getId());
                                    ((SonActivity) getActivity()).backTask();
                                }
                            });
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
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            });
        } else if (type.equals("3")) {
            // Asks for the whole brand list and keeps only the models of the brand whose id equals
            // brandid.
            ApiUtil.getApiService().brandList(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
                @Override
                public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                    if (!isAdded()) return;
                    try {
                        final MessageForSimpleList entity = response.body();
                        if (entity.getCode().equals("10008")) {
                            // A linear scan that stops at the first id match. For example, with
                            // brands of ids "a", "b" and "c" and a brandid of "b", matchedBrand
                            // becomes the second brand after two comparisons.
                            EntityForSimple matchedBrand = new EntityForSimple();
                            boolean found = false;
                            for (EntityForSimple brand : entity.getData()) {
                                // A brand with a null id would throw here, and the catch below
                                // would show the error toast.
                                if (brand.getId().equals(brandid)) {
                                    matchedBrand = brand;
                                    found = true;
                                    break;
                                }
                            }
                            // no brand matches: leave the list untouched
                            if (!found) {
                                return;
                            }
                            // This local list shadows the mDatas field, so the field keeps
                            // whatever it held before and the search text has no effect on these
                            // rows.
                            ArrayList<EntityForSimple> mDatas = new ArrayList<EntityForSimple>();
                            // Each model name becomes an entry that carries a name and no id. A
                            // brand with three models gives three rows, and a brand with none
                            // gives an empty list.
                            for (String model : matchedBrand.getModels()) {
                                EntityForSimple entry = new EntityForSimple();
                                entry.setName(model);
                                mDatas.add(entry);
                            }
                            adapter = new DevicesPropertyAdapter(getActivity(), mDatas);
                            lv_property.setAdapter(adapter);
                            lv_property.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The entries carry no id, so an empty string is reported as
                                    // the id and only the name identifies the choice.
                                    mcall.listener(((TextView) view.findViewById(R.id.tv_name)).getText().toString(), "");
                                    ((SonActivity) getActivity()).backTask();
                                }
                            });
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
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            });
        } else if (type.equals("4")) {
            // Same lookup as type "3", but it lists the chosen brand's colours.
            ApiUtil.getApiService().brandList(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
                @Override
                public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                    if (!isAdded()) return;
                    try {
                        final MessageForSimpleList entity = response.body();
                        if (entity.getCode().equals("10008")) {
                            EntityForSimple matchedBrand = new EntityForSimple();
                            boolean found = false;
                            for (EntityForSimple brand : entity.getData()) {
                                if (brand.getId().equals(brandid)) {
                                    matchedBrand = brand;
                                    found = true;
                                    break;
                                }
                            }
                            // no brand matches: leave the list untouched
                            if (!found) {
                                return;
                            }
                            ArrayList<EntityForSimple> mDatas = new ArrayList<EntityForSimple>();
                            // Each colour name becomes one entry with only a name set. For
                            // example, two colours on the matched brand give two rows.
                            for (String colour : matchedBrand.getColores()) {
                                EntityForSimple entry = new EntityForSimple();
                                entry.setName(colour);
                                mDatas.add(entry);
                            }
                            adapter = new DevicesPropertyAdapter(getActivity(), mDatas);
                            lv_property.setAdapter(adapter);
                            lv_property.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // As with models, the caller gets the colour name and an empty
                                    // id.
                                    mcall.listener(((TextView) view.findViewById(R.id.tv_name)).getText().toString(), "");
                                    ((SonActivity) getActivity()).backTask();
                                }
                            });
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
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            });
        } else if (type.equals("5")) {
            // Loads the list for type "5" from propertyList and reports the tapped row's name and
            // id.
            ApiUtil.getApiService().propertyList(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
                @Override
                public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                    if (!isAdded()) return;
                    try {
                        final MessageForSimpleList entity = response.body();
                        if (entity.getCode().equals("10008")) {
                            mDatas = entity.getData();
                            adapter = new DevicesPropertyAdapter(getActivity(), mDatas);
                            lv_property.setAdapter(adapter);
                            lv_property.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mcall.listener(((TextView) view.findViewById(R.id.tv_name)).getText().toString(), mDatas.get(position).getId());
                                    ((SonActivity) getActivity()).backTask();
                                }
                            });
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
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            });
        } else if (type.equals("6")) {
            // Loads the list for type "6" from policeList and handles it like types "2" and "5".
            ApiUtil.getApiService().policeList(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
                @Override
                public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                    if (!isAdded()) return;
                    try {
                        final MessageForSimpleList entity = response.body();
                        if (entity.getCode().equals("10008")) {
                            mDatas = entity.getData();
                            adapter = new DevicesPropertyAdapter(getActivity(), mDatas);
                            lv_property.setAdapter(adapter);
                            lv_property.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mcall.listener(((TextView) view.findViewById(R.id.tv_name)).getText().toString(), mDatas.get(position).getId());
                                    ((SonActivity) getActivity()).backTask();
                                }
                            });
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
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            });
        } else if (type.equals("7")) {
            // Loads the list for type "7" from producerList and reports the tapped row's name and
            // id.
            ApiUtil.getApiService().producerList(DemoApplication.getToken()).enqueue(new Callback<MessageForSimpleList>() {
                @Override
                public void onResponse(Call<MessageForSimpleList> call, Response<MessageForSimpleList> response) {
                    if (!isAdded()) return;
                    try {
                        final MessageForSimpleList entity = response.body();
                        if (entity.getCode().equals("10008")) {
                            mDatas = entity.getData();
                            adapter = new DevicesPropertyAdapter(getActivity(), mDatas);
                            lv_property.setAdapter(adapter);
                            lv_property.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    mcall.listener(((TextView) view.findViewById(R.id.tv_name)).getText().toString(), mDatas.get(position).getId());
                                    ((SonActivity) getActivity()).backTask();
                                }
                            });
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
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Sets the fixed title, binds the list and search box, and decides the box's visibility. It
     * relies on rootView and type being assigned first in onCreateView.
     */
    public void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("信息选择");
        lv_property = (ListView) rootView.findViewById(R.id.lv_property);
        et_search = (EditText) rootView.findViewById(R.id.et_search);
        // Only the shop list has a filtered copy behind its adapter, so search is shown for type
        // "1" alone.
        if (type.equals("1")) {
            et_search.setVisibility(View.VISIBLE);
        } else {
            et_search.setVisibility(View.GONE);
        }
    }

    private void initSearch() {
        // The watcher is attached for every type. Because the box is GONE for the others, it only
        // fires for shops in practice.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Before the shop list has arrived, or after it failed, there is nothing to filter.
                if (adapter == null) {
                    return;
                }
                // Filtering runs on each keystroke, against the full mDatas list each time rather
                // than the previous result.
                String content = charSequence.toString();
                // An empty box restores every loaded shop, so deleting the last character undoes
                // the filter.
                if (content.equals("")) {
                    mSearchDatas.clear();
                    mSearchDatas.addAll(mDatas);
                    adapter.notifyDataSetChanged();
                } else {
                    mSearchDatas.clear();
                    // Keeps each shop whose getUserTitle contains the typed text, in the original
                    // order. The match uses String.contains, so it is case-sensitive. For example,
                    // titles "North Store" and "South Store" with the text "North" leave one row,
                    // while "north" leaves none.
                    for (EntityForSimple data : mDatas) {
                        Log.d("content111", data.getUserTitle() + "," + content);
                        // A shop with a null user title would throw here, and nothing in this
                        // watcher catches it.
                        if (data.getUserTitle().contains(content)) {
                            mSearchDatas.add(data);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }


    /**
     * The only way the arguments are set, and so the expected way to create this fragment. It also
     * installs the listener that receives the selection.
     */
    public static DeviceProperty newInstance(CallBackListener call, String type, String brandid) {
        final DeviceProperty fragment = new DeviceProperty();
        // The listener is stored statically, not in the Bundle, so it is not kept with the
        // arguments and is shared by all instances.
        mcall = call;

        // type and brandid travel as fragment arguments and are read back in onCreateView.
        final Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("brandid", brandid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    //定义一个回调接口
    public interface CallBackListener {
        /**
         * Receives the shown name of the chosen row and its id. The id is empty for model and
         * colour choices.
         */
        void listener(String name, String id);
    }
}
