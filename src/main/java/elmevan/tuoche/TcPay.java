/*
 * Shows the fee of a tow order, loaded by its orderId argument, and pays it through WeChat.
 * initData stores the server's total in money. pay turns that total into fen and hands orderId and
 * the amount to SonActivity. onPayResult, delivered by EventBus on the main thread, reports the
 * outcome. The paying flag ties each result to this screen's own request, and the registration
 * made in onCreateView is removed in onDestroyView.
 */
package elmevan.tuoche;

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
 * 拖车支付: the finished tow order's fee, paid with WeChat through SonActivity; the screen closes once
 * WeChat answers paid.
 */
public class TcPay extends BackHandledFragment {
    private View rootView;
    private String orderId;
    /**
     * The total in yuan, as the status reply gives it, and null until that reply arrives.
     */
    private String money;
    /**
     * True from this screen's pay request until its answer, so only that answer is taken.
     */
    private boolean paying = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_tcpay, null);
        orderId = getArguments().getString("orderId");
        // Balanced by the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("拖车支付");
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
        ApiUtil.getApiService().trailerorderstatus(DemoApplication.getToken(), orderId).enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    // Only code 10008 stores the total, and any other code shows the server's msg.
                    // A null body throws here and is only logged.
                    if (entity.getCode().equals("10008")) {
                        money = entity.getData().getTotalMoney();
                        ((TextView) rootView.findViewById(R.id.tv_totalmoney)).setText(money + "元");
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
        // Worked example: money "8.5" gives "850", and "8.505" becomes 850.5 and rounds HALF_UP to
        // "851". A null or non-numeric money throws into the catch, which clears paying.
        try {
            // WeChat takes the amount in fen.
            String fee = new BigDecimal(money).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
            // Set only after fee exists, so a failed conversion never locks out later taps.
            paying = true;
            ((SonActivity) getActivity()).dounifiedOrder(orderId, fee);
        } catch (Exception e) {
            paying = false;
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResultEvent event) {
        // A result that arrives with no request pending from this screen, for instance one for
        // RepairPay, is ignored.
        if (!paying) {
            return;
        }
        // Cleared first, so one result ends the attempt either way.
        paying = false;
        if (event.isPaid()) {
            Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_LONG).show();
            ((SonActivity) getActivity()).backTask();
        } else {
            Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public static TcPay newInstance(String orderId) {
        // The orderId goes in the arguments Bundle, which is kept when the fragment is re-created.
        TcPay fragment = new TcPay();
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
