/*
 * Builds a shop-review screen with a wrap of tappable comment tags, a five-star picker and a
 * submit button. initView fills the tag container from tagTexts and wires one shared listener to
 * all five stars. The choices live only in the views' images and backgrounds; no field records
 * them.
 */
package elmevan;

import activity.SonActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

public class ShopComment extends BackHandledFragment {
    private TagContainerLayout tag;
    private View rootView;
    private ImageView iv_star1,iv_star2,iv_star3,iv_star4,iv_star5;
    /**
     * Eleven labels shown in array order; repeated texts each become their own separate chip.
     */
    private String [] tagTexts = {"态度很好","修的又快又好","价格很便宜","一般般",
                         "好！好！好！","一般般","不回来下一次了","坐地起价"
                         ,"价格很便宜","一般般","好！好！好！"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_shopcomment,  null);
        initView();
        return rootView;
    }

    public void initView(){
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.my_comment);

        tag = (TagContainerLayout) rootView.findViewById(R.id.tag);

        // Color.alpha(0) evaluates to 0, which as a colour is fully transparent, so the container
        // draws no background or border of its own.
        tag.setBackgroundColor(Color.alpha(0));
        tag.setBorderColor(Color.alpha(0));
        for (int i = 0; i < tagTexts.length; i++) {
            addView(tagTexts[i]);
        }
        // The host activity must be a SonActivity, or the cast throws ClassCastException on tap.
        rootView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SonActivity)getActivity()).backTask();
            }
        });

        iv_star1 = (ImageView) rootView.findViewById(R.id.iv_star1);
        iv_star1.setOnClickListener(listener);
        iv_star2 = (ImageView) rootView.findViewById(R.id.iv_star2);
        iv_star2.setOnClickListener(listener);
        iv_star3 = (ImageView) rootView.findViewById(R.id.iv_star3);
        iv_star3.setOnClickListener(listener);
        iv_star4 = (ImageView) rootView.findViewById(R.id.iv_star4);
        iv_star4.setOnClickListener(listener);
        iv_star5 = (ImageView) rootView.findViewById(R.id.iv_star5);
        iv_star5.setOnClickListener(listener);
    }

    private void addView(String str) {
        // Each tag is a freshly inflated tag_item; the tap handler sits on its inner view, not on
        // the whole item.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tag_item, null);
        View v_back= view.findViewById(R.id.view);
        TextView textView = (TextView)view.findViewById(R.id.textView);
        textView.setText(str);
        v_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlighting goes one way only: no code here resets the background, so a tapped
                // tag stays yellow.
                v.setBackgroundResource(R.drawable.corner_view_yellow);
            }
        });
        tag.addView(view);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing all five first lets a lower pick follow a higher one, for example going
            // from five stars to two.
            iv_star5.setImageResource(R.mipmap.icon_unstared);
            iv_star4.setImageResource(R.mipmap.icon_unstared);
            iv_star3.setImageResource(R.mipmap.icon_unstared);
            iv_star2.setImageResource(R.mipmap.icon_unstared);
            iv_star1.setImageResource(R.mipmap.icon_unstared);
            // The cases fall through on purpose: tapping iv_star3 enters its case and runs on
            // through the iv_star2 and iv_star1 cases, lighting three stars, while iv_star5 lights
            // all five.
            switch (v.getId()){
                case R.id.iv_star5:
                    iv_star5.setImageResource(R.mipmap.icon_stared);
                case R.id.iv_star4:
                    iv_star4.setImageResource(R.mipmap.icon_stared);
                case R.id.iv_star3:
                    iv_star3.setImageResource(R.mipmap.icon_stared);
                case R.id.iv_star2:
                    iv_star2.setImageResource(R.mipmap.icon_stared);
                case R.id.iv_star1:
                    iv_star1.setImageResource(R.mipmap.icon_stared);
                break;
            }
        }
    };
    public static ShopComment newInstance() {
        ShopComment fragment = new ShopComment();
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
