/*
 * One page of the booking-time picker. Index "1" shows the entity's am slots, and any other index
 * shows its pm slots. Each key/value pair of each slot map becomes one grid cell: the key is the
 * slot name and the value is its content. A tap is refused if the content is "0" or the slot's end
 * time has already passed today. Otherwise the tapped cell becomes the only checked cell in this
 * page, and a TimeRefreshEvent is posted. The other page, which has a different index, clears its
 * own checks when it receives that event, so at most one slot is checked across both pages.
 * EventBus registration runs from onCreateView to onDestroyView.
 */
package elmevan.yue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import bean.EntityForSimple;
import bean.EntityForYue;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.wq.cycling.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.adapter.TimeAdapter;
import util.event.TimeRefreshEvent;

public class TimeFragment extends Fragment {
    Unbinder unbinder;
    TimeAdapter adapter;
    @BindView(R.id.gv_parts)
    GridView gvParts;
    private View rootView;
    ArrayList<EntityForSimple>datas=new ArrayList<>();
    String index="0";
    EntityForYue entityForYue;
    String shopId="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_t, container, false);
        unbinder= ButterKnife.bind(this,rootView);
        // The arguments must come from newInstance; otherwise getArguments() is null and this line
        // throws.
        index=getArguments().getString("index");
        entityForYue=(EntityForYue)getArguments().getSerializable("entityForYue");
        // Registers before any cell can be tapped, so this page also receives events posted by the
        // other page. It is unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        initView();
        return rootView;
    }

    private void initView() {
        // datas is a field and survives when the view is recreated. Clearing it stops slots from
        // being added twice when onCreateView runs again.
        datas.clear();
        // Any index other than "1", including "2", takes the pm branch.
        if (index.equals("1")){
            if (entityForYue.getAm()!=null){
                for (Map<String,String>  tmap:entityForYue.getAm()){
                    for (String  t:tmap.keySet()){
                        EntityForSimple entityForSimple=new EntityForSimple();
                        entityForSimple.setName(t);
                        entityForSimple.setContent(tmap.get(t));
                        datas.add(entityForSimple);
                    }
                }
            }
        }else{
            if (entityForYue.getPm()!=null){
                for (Map<String,String>  tmap:entityForYue.getPm()){
                    for (String  t:tmap.keySet()){
                        EntityForSimple entityForSimple=new EntityForSimple();
                        entityForSimple.setName(t);
                        entityForSimple.setContent(tmap.get(t));
                        datas.add(entityForSimple);
                    }
                }
            }
        }
        adapter=new TimeAdapter(getActivity(),datas);
        gvParts.setAdapter(adapter);
        gvParts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean flag=true;
                try {
                    // The slot name is expected to look like "09:00-10:30". Splitting on "-" gives
                    // "10:30", and splitting that on ":" gives 10 and 30, so timeselect = 10*60+30
                    // = 630. At 11:00 timenow is 660, which is greater than 630, so the slot is
                    // refused. At exactly 10:30 it is still allowed.
                    String[]endTime=datas.get(position).getName().split("-")[1].split(":");
                    int timeselect= Integer.valueOf(endTime[0])*60+ Integer.valueOf(endTime[1]);
                    Calendar calendar= Calendar.getInstance();
                    int hour=calendar.get(Calendar.HOUR_OF_DAY);
                    int minute=calendar.get(Calendar.MINUTE);
                    int timenow=hour*60+minute;
                    if (timenow>timeselect){
                        flag=false;
                    }
                }catch (Exception e){

                }
                // A refused tap does nothing at all: no check change and no event.
                if (datas.get(position).getContent().equals("0")||!flag){//不可选
                }else{//可选
                    // Unchecking every cell before checking the tapped one keeps single selection
                    // within this page.
                    for (EntityForSimple entityForSimple:datas){
                        entityForSimple.setIschecked(false);
                    }
                    datas.get(position).setIschecked(true);
                    adapter.notifyDataSetChanged();
                    // The event carries this page's index, the literal "id", and the slot name.
                    // The page that posts it ignores the event in Refresh because the index
                    // matches its own.
                    EventBus.getDefault().post(new TimeRefreshEvent(index,"id",datas.get(position).getName()));
                }
            }
        });
    }
    public static TimeFragment newInstance(String index, EntityForYue entityForYue){
        TimeFragment fragment=new TimeFragment();
        Bundle bundle=new Bundle();
        bundle.putString("index",index);
        bundle.putSerializable("entityForYue",entityForYue);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(TimeRefreshEvent event) {
        // Only the other page clears its checks. The page that posted keeps the slot it just
        // checked.
        if (!event.getIndex().equals(index)){
            for (EntityForSimple entityForSimple:datas){
                entityForSimple.setIschecked(false);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
