/*
 * Shows the details of one reported lost vehicle, fetched by its ID. newInstance stores the ID in
 * the arguments, and onCreateView reads it back, sets the title and starts one asynchronous
 * request. The Retrofit callback then fills eleven labelled text fields, loads three photos with
 * Glide and makes each photo open a full-screen viewer when tapped. The request, the view lookups
 * and the click handlers all go through the rootView field, so nothing in initData may run before
 * onCreateView has inflated it.
 */
package elmevan;

import activity.PhotoActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.EntityForSimple;
import bean.MessageForSimple;

import com.bumptech.glide.Glide;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

@SuppressLint("all")
public class ReportLoss_G extends BackHandledFragment {

    private View rootView;
    /**
     * Server-side ID of the loss report; the empty default is replaced in onCreateView by the
     * value newInstance put in the arguments.
     */
    private String lostid = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reportloss_g,  null);
        // getArguments() is only non-null when the fragment was built through newInstance, so
        // creating it with the bare constructor throws here.
        lostid = getArguments().getString("lostid");
        initView();
        initData();

        return rootView;
    }

    public void initView(){
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.car_more);
    }

    public void initData(){
        // Sends the stored token and lostid; the response arrives later on the callback, after
        // onCreateView has already returned the unfilled layout.
        ApiUtil.getApiService().getlost(DemoApplication.getToken(), lostid).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                // Any exception while reading or showing the response, including a null body or
                // null data, is caught below and only printed, leaving the layout as inflated.
                try {
                    MessageForSimple entity = response.body();
                    final EntityForSimple data = entity.getData();
                    // Only the code "10008" counts as a result to show; any other code shows the
                    // server's message as a long toast instead.
                    if(entity.getCode().equals("10008")){

                        ((TextView)rootView.findViewById(R.id.tv_content1)).
                                setText("电动车名称："+(data.getDevicename() == null ? "":data.getDevicename()));
                        ((TextView)rootView.findViewById(R.id.tv_content2)).
                                setText("车牌："+(data.getPlatenumber() == null ? "":data.getPlatenumber()));
                        ((TextView)rootView.findViewById(R.id.tv_content3)).
                                setText("品牌："+(data.getBrandname() == null ? "":data.getBrandname()));
                        ((TextView)rootView.findViewById(R.id.tv_content4)).
                                setText("购买店铺："+(data.getShopname() == null ? "":data.getShopname()));
                        ((TextView)rootView.findViewById(R.id.tv_content5)).
                                setText("型号："+(data.getModel() == null ? "":data.getModel()));
                        ((TextView)rootView.findViewById(R.id.tv_content6)).
                                setText("颜色："+(data.getColor() == null ? "":data.getColor()));
                        ((TextView)rootView.findViewById(R.id.tv_content7)).
                                setText("车架号："+(data.getVinnumber() == null ? "":data.getVinnumber()));
                        ((TextView)rootView.findViewById(R.id.tv_content8)).
                                setText("电机号："+(data.getMotornumber() == null ? "":data.getMotornumber()));
                        ((TextView)rootView.findViewById(R.id.tv_content9)).
                                setText("丢失时间："+(data.getLostTime() == null ? "":stampToDate(data.getLostTime())));
                        ((TextView)rootView.findViewById(R.id.tv_content10)).
                                setText("丢失地址："+(data.getAddress() == null ? "":data.getAddress()));
                        ((TextView)rootView.findViewById(R.id.tv_content11)).
                                setText("描述："+(data.getDesc() == null ? "":data.getDesc()));
                        // Each image uses the same drawable as placeholder while loading, as error
                        // image when loading fails and as fallback when the URL is null, so a
                        // report without photos still shows three placeholder images.
                        Glide.with(getActivity()).load(data.getImg1()).error(R.mipmap.icon_headcar).placeholder(R.mipmap.icon_headcar).fallback(R.mipmap.icon_headcar).into((ImageView) rootView.findViewById(R.id.iv_add_photo1));
                        Glide.with(getActivity()).load(data.getImg2()).error(R.mipmap.icon_headcar).placeholder(R.mipmap.icon_headcar).fallback(R.mipmap.icon_headcar).into((ImageView) rootView.findViewById(R.id.iv_add_photo2));
                        Glide.with(getActivity()).load(data.getImg3()).error(R.mipmap.icon_headcar).placeholder(R.mipmap.icon_headcar).fallback(R.mipmap.icon_headcar).into((ImageView) rootView.findViewById(R.id.iv_add_photo3));

                        // The three listeners are attached only after a successful response and
                        // capture the final data object, so taps before then do nothing and later
                        // taps read this response's URLs; they differ only in which image URL they
                        // pass.
                        rootView.findViewById(R.id.iv_add_photo1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null or empty URL makes the tap do nothing; otherwise the photo
                                // viewer opens with ID 0 and this URL.
                                if(data.getImg1() != null && !data.getImg1().equals("")){
                                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("ID", 0);
                                    bundle.putString("URL", data.getImg1());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });
                        rootView.findViewById(R.id.iv_add_photo2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(data.getImg2() != null && !data.getImg2().equals("")){
                                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("ID", 0);
                                    bundle.putString("URL", data.getImg2());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });
                        rootView.findViewById(R.id.iv_add_photo3).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(data.getImg3() != null && !data.getImg3().equals("")){
                                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("ID", 0);
                                    bundle.putString("URL", data.getImg3());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });


                    }else{
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {

            }
        });
    }


    //时间戳转换成字符窜
    public static String stampToDate(String s){
        // Treats the string as milliseconds since the epoch and formats it in the device's default
        // time zone; for example "86400000" is one day after the epoch and gives "1970-01-02
        // 08:00:00" on a UTC+8 device. A non-numeric string throws NumberFormatException, which in
        // initData is caught by the surrounding try.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(s);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }


    /**
     * Puts the ID under "lostid", the same key onCreateView reads back.
     */
    public static ReportLoss_G newInstance(String lostid) {
        ReportLoss_G fragment = new ReportLoss_G();
        Bundle bundle=new Bundle();
        bundle.putString("lostid", lostid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
