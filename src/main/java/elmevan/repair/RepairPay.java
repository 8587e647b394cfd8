/*
 * Shows a repair order, loaded by its orderId argument, and pays for it in two stages. initData
 * fills orderNo and money from the order-status call. pay converts money to fen and asks
 * SonActivity to start the WeChat order. onPayResult, delivered by EventBus on the main thread,
 * takes the outcome and, when paid, confirms the payment with the backend before adding
 * RepairComment. The paying flag links pay to onPayResult, and the EventBus registration made in
 * onCreateView is undone in onDestroyView.
 */
package elmevan.repair;

import activity.SonActivity;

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

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import service.ApiUtil;

import util.event.PayResultEvent;

/**
 * 维修支付: the finished repair's order number, repairer and total; paying it with WeChat through
 * SonActivity and, once WeChat answers paid, confirming it with the money, then the comment screen.
 */
public class RepairPay extends BackHandledFragment {
    private View rootView;
    private String orderId;
    private String orderNo;
    /**
     * The total in yuan, as the server's string such as "12.30", and null until the status reply
     * arrives.
     */
    private String money;
    /**
     * True from this screen's pay request until its answer, so only that answer is taken.
     */
    private boolean paying = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_repairpay, null);
        orderId = getArguments().getString("orderId");
        // Paired with the unregister in onDestroyView, so a view created again after onDestroyView
        // can register without EventBus rejecting a second registration.
        EventBus.getDefault().register(this);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("维修支付");
        rootView.findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        initData();
        return rootView;
    }

    private void initData() {
        ApiUtil.getApiService().orderstatus(DemoApplication.getToken(), orderId).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    // Only reply code 10008 fills the fields, and any other code shows the
                    // server's msg. An unsuccessful HTTP status gives a null body, so getCode
                    // throws and the catch only logs it, leaving the fields blank.
                    if (entity.getCode().equals("10008")) {
                        orderNo = entity.getData().getOrderNo();
                        money = entity.getData().getTotalMoney();
                        ((TextView) rootView.findViewById(R.id.tv_orderno)).setText("订单号：" + orderNo);
                        ((TextView) rootView.findViewById(R.id.tv_totalmoney)).setText(money + "元");
                        if (entity.getData().getRepairer() != null) {
                            ((TextView) rootView.findViewById(R.id.tv_repairer)).setText("维修员：" + entity.getData().getRepairer().getNickname());
                        }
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

    private void pay() {
        if (paying) {
            return;
        }
        // Worked example: money "12.345" becomes 1234.5 after movePointRight(2) and "1235" after
        // HALF_UP rounding to no decimals, while "12.3" gives "1230". A null or non-numeric money
        // makes the BigDecimal constructor throw into the catch.
        try {
            // WeChat takes the amount in fen.
            String fee = new BigDecimal(money).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
            // Set only once fee is known, so a failed conversion leaves paying false and a later
            // tap can try again.
            paying = true;
            ((SonActivity) getActivity()).dounifiedOrder(orderNo, fee);
        } catch (Exception e) {
            paying = false;
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResultEvent event) {
        // Drops any result posted while this screen has no request pending, so a result for
        // another subscriber such as TcPay does not confirm this order.
        if (!paying) {
            return;
        }
        // Cleared before the outcome is read, so one result ends the attempt whether it was paid
        // or not.
        paying = false;
        if (!event.isPaid()) {
            Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_LONG).show();
            return;
        }
        // Confirms with money, the yuan string, not with the fen amount sent to WeChat.
        ApiUtil.getApiService().rpconfirm(DemoApplication.getToken(), orderNo, money).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    if (entity.getCode().equals("10008")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_LONG).show();
                        ((SonActivity) getActivity()).addFragment(RepairComment.newInstance(orderNo, orderId));
                    } else {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<MessageForSimple> call, Throwable t) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public static RepairPay newInstance(String orderId) {
        // The orderId rides in the arguments Bundle, which Android keeps when it re-creates the
        // fragment, and onCreateView reads it back.
        RepairPay fragment = new RepairPay();
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
