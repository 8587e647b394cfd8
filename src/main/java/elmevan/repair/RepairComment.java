/*
 * Shows one order's repairer, total cost and star score, and lets the user give the repairer a
 * rating. On view creation it fetches the order status and fills the nickname, the display stars,
 * the mobile number, the order number and the total. Five clickable stars set score to "2" through
 * "10", and submit sends that score with orderNo through vote, finishing the activity on success.
 * The chat and phone actions and the red-dot check all depend on repairerMobile, which is set only
 * after the status response arrives.
 */
package elmevan.repair;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;
import com.wq.cycling.ui.ChatActivity;

import elmevan.backhandle.BackHandledFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.adapter.RepairMenu;
import util.event.EaseShowRedPoint;
import util.myview.CircleImageView;

public class RepairComment extends BackHandledFragment {
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.tv_star)
    TextView tvStar;
    @BindView(R.id.iv_star1)
    ImageView ivStar1;
    @BindView(R.id.iv_star2)
    ImageView ivStar2;
    @BindView(R.id.iv_star3)
    ImageView ivStar3;
    @BindView(R.id.iv_star4)
    ImageView ivStar4;
    @BindView(R.id.iv_star5)
    ImageView ivStar5;
    @BindView(R.id.iv_chat)
    ImageView ivChat;
    @BindView(R.id.iv_click1)
    ImageView ivClick1;
    @BindView(R.id.iv_click2)
    ImageView ivClick2;
    @BindView(R.id.iv_click3)
    ImageView ivClick3;
    @BindView(R.id.iv_click4)
    ImageView ivClick4;
    @BindView(R.id.iv_click5)
    ImageView ivClick5;
    @BindView(R.id.tv_totalmoney)
    TextView tvTotalmoney;

    private View rootView;
    Unbinder unbinder;
    ArrayList<EntityForSimple> datas = new ArrayList<>();
    RepairMenu adapter;
    boolean isEdit = false;
    boolean isAlipay = true;
    String orderId = "";
    String orderNo = "";
    /**
     * Defaults to full marks, so submitting without tapping a star sends "10". Clicks only ever
     * set even strings from "2" to "10".
     */
    String score = "10";
    /**
     * Stays empty until the status response arrives. Until then the chat id is just "repair", and
     * the phone action gets an empty number.
     */
    String repairerMobile = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_repaircomment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        // Both values come from newInstance.
        orderId = getArguments().getString("orderId");
        orderNo = getArguments().getString("orderNo");
        initView();
        return rootView;
    }

    private void initView() {
        // Requested once per view creation with no retry. On failure the views keep their layout
        // defaults and orderNo keeps its argument value.
        ApiUtil.getApiService().orderstatus(DemoApplication.getToken(), orderId).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                if (!isAdded()) return;
                try {
                    MessageForSimple entity = response.body();
                    // Code "10008" marks success; a missing body or repairer block throws, leaving
                    // the views as laid out, and the error is shown.
                    if (entity.getCode().equals("10008")) {
                        tvNick.setText(entity.getData().getRepairer().getNickname());
                        tvStar.setText(entity.getData().getRepairer().getScore());
                        repairerMobile = entity.getData().getRepairer().getMobile();
                        // Replaces the argument value, so a later vote uses the order number the
                        // server returned.
                        orderNo=entity.getData().getOrderNo();
                        refreshStar(entity.getData().getRepairer().getScore());
                        // The value is concatenated as text; a total of 35.5 shows as "35.5元".
                        tvTotalmoney.setText(entity.getData().getTotalMoney() + "元");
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

    /**
     * Resets all five display stars to empty, then fills score/2 of them for the exact strings "2"
     * to "10"; for example, "6" fills the first three. Any other string, such as "7" or "4.5",
     * leaves all five empty. A null score throws inside onResponse and is reported by its catch.
     */
    private void refreshStar(String score) {
        ivStar1.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar2.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar3.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar4.setImageResource(R.mipmap.icon_star_unsmall);
        ivStar5.setImageResource(R.mipmap.icon_star_unsmall);
        if (score.equals("2")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("4")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("6")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
            ivStar3.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("8")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
            ivStar3.setImageResource(R.mipmap.icon_star_small);
            ivStar4.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("10")) {
            ivStar1.setImageResource(R.mipmap.icon_star_small);
            ivStar2.setImageResource(R.mipmap.icon_star_small);
            ivStar3.setImageResource(R.mipmap.icon_star_small);
            ivStar4.setImageResource(R.mipmap.icon_star_small);
            ivStar5.setImageResource(R.mipmap.icon_star_small);
        }
    }

    /**
     * Uses the same mapping as refreshStar but on the clickable row, so the user's rating never
     * changes the repairer's displayed score.
     */
    private void refreshRatingStars(String score) {
        ivClick1.setImageResource(R.mipmap.icon_star_unsmall);
        ivClick2.setImageResource(R.mipmap.icon_star_unsmall);
        ivClick3.setImageResource(R.mipmap.icon_star_unsmall);
        ivClick4.setImageResource(R.mipmap.icon_star_unsmall);
        ivClick5.setImageResource(R.mipmap.icon_star_unsmall);
        if (score.equals("2")) {
            ivClick1.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("4")) {
            ivClick1.setImageResource(R.mipmap.icon_star_small);
            ivClick2.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("6")) {
            ivClick1.setImageResource(R.mipmap.icon_star_small);
            ivClick2.setImageResource(R.mipmap.icon_star_small);
            ivClick3.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("8")) {
            ivClick1.setImageResource(R.mipmap.icon_star_small);
            ivClick2.setImageResource(R.mipmap.icon_star_small);
            ivClick3.setImageResource(R.mipmap.icon_star_small);
            ivClick4.setImageResource(R.mipmap.icon_star_small);
        } else if (score.equals("10")) {
            ivClick1.setImageResource(R.mipmap.icon_star_small);
            ivClick2.setImageResource(R.mipmap.icon_star_small);
            ivClick3.setImageResource(R.mipmap.icon_star_small);
            ivClick4.setImageResource(R.mipmap.icon_star_small);
            ivClick5.setImageResource(R.mipmap.icon_star_small);
        }
    }


    /**
     * Parameter order is orderNo first and orderId second; swapping them at a call site would
     * fetch the wrong order.
     */
    public static RepairComment newInstance(String orderNo, String orderId) {
        RepairComment fragment = new RepairComment();
        Bundle bundle = new Bundle();
        bundle.putString("orderNo", orderNo);
        bundle.putString("orderId", orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Matches the register call in onCreateView. The unbinder releases the bound views together
     * with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }



    @OnClick({
            R.id.tv_submit,
            R.id.iv_chat,
            R.id.iv_phone,
            R.id.iv_click1,
            R.id.iv_click2,
            R.id.iv_click3,
            R.id.iv_click4,
            R.id.iv_click5})
    public void onViewClicked(View view) {
        // One handler serves every listed id; the id of the clicked view selects the action.
        switch (view.getId()) {
            case R.id.iv_chat:
                // The chat id is the mobile number plus "repair", the same string Refresh compares
                // against. Opening the chat also switches the icon back from the red-dot version.
                startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId",repairerMobile+"repair"));
                ivChat.setImageResource(R.mipmap.icon_chat);
                break;
            case R.id.iv_phone:
                // Passes whatever repairerMobile holds, which is empty if the status response has
                // not arrived.
                DemoApplication.call(repairerMobile, getActivity());
                break;
            case R.id.iv_click1:
                // Each star is worth 2 points, so the third star gives "6".
                score = "2";
                refreshRatingStars(score);
                break;
            case R.id.iv_click2:
                score = "4";
                refreshRatingStars(score);
                break;
            case R.id.iv_click3:
                score = "6";
                refreshRatingStars(score);
                break;
            case R.id.iv_click4:
                score = "8";
                refreshRatingStars(score);
                break;
            case R.id.iv_click5:
                score = "10";
                refreshRatingStars(score);
                break;
            case R.id.tv_submit:
                // Sends the orderNo from the status response, or the argument value if that
                // response never succeeded, along with the last tapped score.
                ApiUtil.getApiService().vote(DemoApplication.getToken(), orderNo,score).enqueue(new Callback<MessageForSimple>() {
                    @Override
                    public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                        if (!isAdded()) return;
                        try {
                            MessageForSimple entity = response.body();
                            if (entity.getCode().equals("10008")) {
                                // finish() only schedules teardown, so getActivity() is still
                                // valid for the toast on the next line.
                                getActivity().finish();
                                Toast.makeText(getActivity(),"评论成功",Toast.LENGTH_LONG).show();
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
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Refresh(EaseShowRedPoint event) {
        if (event!=null && event.getUserId().equals(repairerMobile+"repair")) {
            ivChat.setImageResource(R.mipmap.icon_chat_point);
        }

    }
}
