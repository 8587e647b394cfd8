/*
 * Shows one shop's details as a fragment. The shop entity passed in through the arguments fills a
 * list header with the shop's name, its address, a static map image and an image carousel whose
 * indicator dots follow the selected page. onCreateView first collects up to three image URLs,
 * then initHeadView builds the header from them, then initView attaches that header to the list,
 * and each step depends on the one before it. Taps on the header go to one shared click listener,
 * which opens the map or comment fragment in the host activity, starts a chat, or places a call.
 */
package elmevan;

import activity.SonActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.EntityForSimple;

import com.bumptech.glide.Glide;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;
import com.wq.cycling.ui.ChatActivity;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;
import java.util.List;

import util.adapter.ShopParticularsAdapter;
import util.myview.springview.DefaultFooter;
import util.myview.springview.DefaultHeader;
import util.myview.springview.SpringView;

public class ShopParticulars extends BackHandledFragment {
    private View rootView;
    private ListView lv_shopparticulars;
    /**
     * Row data for the list adapter; it starts empty and nothing in this class adds rows to it, so
     * the visible content comes from the header view.
     */
    private ArrayList<EntityForSimple> mDatas = new ArrayList<>();
    private ShopParticularsAdapter adapter;
    private View headView;// 添加ListView顶部的试图，需要加载轮播器和导航栏
    private List<View> mViews;//轮播器视图
    private List<ImageView> pointViews;//导航栏视图
    private ArrayList<String> murls = new ArrayList<>();//轮播器的图片地址列表
    private SpringView springView;//下拉和刷新
    /**
     * Fixed marker position used in the static map URL built by initHeadView.
     */
    String longitude = "116.407525";//用来显示定位点
    String latitude = "39.90403";//用来显示定位点
    /**
     * Replaced in onCreateView by the entity read from the arguments before initHeadView or the
     * click listener reads it.
     */
    private EntityForSimple mData = new EntityForSimple();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shopparticulars, null);
        // Requires the fragment to have been made by newInstance, which stores the entity under
        // the same "mData" key; without arguments getArguments returns null and this line throws.
        mData = (EntityForSimple) getArguments().getSerializable("mData");
        // The three image fields are checked in order and only non-empty ones become carousel
        // pages, e.g. an empty second image gives two pages, from images one and three. Any
        // exception here ends the collection and keeps only the URLs added before it, and the
        // empty catch lets the view still be built.
        try {
            if (!mData.getImg1().isEmpty()) {
                murls.add(mData.getImg1());
            }
            if (!mData.getImg2().isEmpty()) {
                murls.add(mData.getImg2());
            }
            if (!mData.getImg3().isEmpty()) {
                murls.add(mData.getImg3());
            }
        } catch (Exception e) {

        }
        // The header must be built after murls is filled, since one page and one dot are made per
        // URL, and before initView, which adds the header to the list.
        initHeadView();
        initView();
        return rootView;
    }

    public void initHeadView() {
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_shop_particulars_head_item, null);
        headView.findViewById(R.id.tv_comment).setOnClickListener(listener);
        // The map is centred on the shop's own longitude and latitude, while the marker uses the
        // fixed longitude and latitude fields.
        String mapUrl = "http://restapi.amap.com/v3/staticmap?location=" + mData.getLon() + "," + mData.getLat() + "&zoom=19&size=16843097*180&markers=mid,,1:" + longitude + "," + latitude + "&key=YOUR_AMAP_KEY";
        // The same colour resource is shown while loading, on a load error and when the model is
        // null, so the map slot is coloured in each of those cases.
        Glide.with(getActivity()).load(mapUrl).error(R.color.textcolor3).placeholder(R.color.textcolor3).fallback(R.color.textcolor3).into((ImageView) headView.findViewById(R.id.iv_map));
        headView.findViewById(R.id.iv_map).setOnClickListener(listener);
        headView.findViewById(R.id.ll_chat).setOnClickListener(listener);
        headView.findViewById(R.id.ll_call).setOnClickListener(listener);
        ((TextView) headView.findViewById(R.id.tv_name)).setText(mData.getName());
        ((TextView) headView.findViewById(R.id.tv_address)).setText(mData.getAddress());
        LinearLayout linear = (LinearLayout) headView.findViewById(R.id.linear);
        pointViews = new ArrayList<ImageView>();
        mViews = new ArrayList<View>();
        // Each URL yields one carousel page and one indicator dot at the same index, which
        // onPageSelected relies on when it looks up a dot by page position. With no URLs the pager
        // gets zero pages and the indicator row stays empty.
        for (int i = 0; i < murls.size(); i++) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.viewpager_shop_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            Glide.with(getActivity()).load(murls.get(i)).error(R.mipmap.icon_headcar).placeholder(R.mipmap.icon_headcar).fallback(R.mipmap.icon_headcar).into(imageView);
            mViews.add(view);
            ImageView v = new ImageView(getActivity());
            // Only the first dot starts checked because the pager opens on page 0; each dot's id
            // is set to its index.
            if (i == 0) {
                v.setId(i);
                v.setImageResource(R.mipmap.point_checked);
            } else {
                v.setId(i);
                v.setImageResource(R.mipmap.point_unchecked);
            }
            v.setPadding(10, 0, 10, 0);
            linear.addView(v);
            pointViews.add(v);
        }
        ViewPager mViewPager = (ViewPager) headView.findViewById(R.id.viewpager);
        // The adapter and the page listener read mViews and pointViews, so both lists are complete
        // before they are attached here.
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.addOnPageChangeListener(new MyPagerOnPageChangeListener());
    }

    public void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.shop_more);
        lv_shopparticulars = (ListView) rootView.findViewById(R.id.lv_shopparticulars);
        adapter = new ShopParticularsAdapter(getActivity(), mDatas);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        lv_shopparticulars.addHeaderView(headView);
        lv_shopparticulars.setAdapter(adapter);
    }

    private void initSpringView() {
        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.onFinishFreshAndLoad();
                    }
                }, 1000);
            }
        });
        springView.setHeader(new DefaultHeader(getActivity()));
        springView.setFooter(new DefaultFooter(getActivity()));
    }

    /**
     * Passes the entity through the arguments bundle, so it stays available if the fragment is
     * recreated; the entity must be Serializable for putSerializable.
     */
    public static ShopParticulars newInstance(EntityForSimple mData) {
        ShopParticulars fragment = new ShopParticulars();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mData", mData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 点击事件
     */
    public View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the id of the tapped header view. The map and comment cases cast the
            // host to SonActivity, so this fragment must be hosted by that activity, and the call
            // case passes the shop's telephone string to DemoApplication.call.
            switch (v.getId()) {
                case R.id.iv_map:
                    ((SonActivity) getActivity()).addFragment(ShopMap.newInstance(mData.getLat(), mData.getLon()));
                    break;
                case R.id.ll_chat:
                    startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", "demo_user"));
                    break;
                case R.id.tv_comment:
                    ((SonActivity) getActivity()).addFragment(ShopComment.newInstance());
                    break;
                case R.id.ll_call:
                    DemoApplication.call(mData.getTelephone(), getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 页卡切换监听
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            System.out.println("arg0-1:" + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            System.out.println("arg0-2:" + arg0);
        }

        @Override
        public void onPageSelected(int position) {
            // All dots are reset first and then the selected one is checked, so exactly one dot is
            // checked after each selection; e.g. moving to page 2 unchecks dots 0 and 1 and checks
            // dot 2.
            for (ImageView view : pointViews) {
                view.setImageResource(R.mipmap.point_unchecked);
            }
            pointViews.get(position).setImageResource(R.mipmap.point_checked);
        }
    }

    /**
     * Serves the prebuilt page views from mViews. Each page's view is added to the pager in
     * instantiateItem and is returned as its own key, which is why isViewFromObject compares by
     * identity; destroyItem removes that same view so it can be added again later.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((View) arg1);
        }


        @Override
        public Object instantiateItem(View v, final int position) {
            ((ViewPager) v).addView(mViews.get(position));
            return mViews.get(position);
        }


        @Override
        public void destroyItem(View v, int position, Object arg2) {
            ((ViewPager) v).removeView(mViews.get(position));
        }
    }
}
