/*
 * Shows the amount from its arguments and, on the pay button, converts it to fen and asks
 * SonActivity for a WeChat order. The order key is requestno, or the type when requestno is empty.
 * The fragment listens on EventBus between onCreateView and onDestroyView, and the paying flag
 * makes it act only on the first PayResultEvent after its own request. For a loss report the
 * outcome is sent to the server before leaving; a purchase only shows the outcome and leaves when
 * paid.
 */
package elmevan;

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
 * 支付: shows the amount (yuan) and pays it with WeChat through SonActivity. type "baoshi" is the
 * bounty of a loss report (requestno): the report is confirmed with pay_success only when WeChat
 * answers paid, otherwise pay_failure is sent. type "buy" is a tracker, bought without an order.
 */
public class Pay extends BackHandledFragment {
    private View rootView;
    private String type;
    private String price;
    private String requestno;
    /**
     * True from this screen's pay request until its answer, so only that answer is taken.
     */
    private boolean paying = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_pay, null);
        type = getArguments().getString("type");
        price = getArguments().getString("price");
        requestno = getArguments().getString("requestno");
        // Registered once per built view and unregistered in onDestroyView; EventBus throws on a
        // second register of the same subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        initView();
        return rootView;
    }

    private void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("支付");
        ((TextView) rootView.findViewById(R.id.tv_content)).setText(type.equals("baoshi") ? "报失悬赏金" : "购买定位设备");
        ((TextView) rootView.findViewById(R.id.tv_price)).setText(price + "元");
        rootView.findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        // A second tap while an answer is pending is ignored, so only one order is open at a time.
        if (paying) {
            return;
        }
        // Example: "12.5" becomes 1250 and "0.015" rounds half up to 2. A price that isn't a
        // number throws before paying is set.
        try {
            // WeChat takes the amount in fen.
            String fee = new BigDecimal(price).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
            // Set only after the fee has parsed, so a bad price leaves the screen able to pay
            // again. The catch clears it if starting the order throws, for example when requestno
            // is null.
            paying = true;
            ((SonActivity) getActivity()).dounifiedOrder(requestno.equals("") ? type : requestno, fee);
        } catch (Exception e) {
            paying = false;
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResult(PayResultEvent event) {
        // A result that arrives with no request of this screen pending, such as a late second
        // event, is dropped.
        if (!paying) {
            return;
        }
        paying = false;
        final boolean paid = event.isPaid();
        // Every type other than "baoshi" takes this branch.
        if (!type.equals("baoshi")) {
            Toast.makeText(getActivity(), paid ? "支付成功" : "支付失败", Toast.LENGTH_LONG).show();
            if (paid) {
                ((SonActivity) getActivity()).backTask();
            }
            return;
        }
        // Both calls carry the user token and requestno, so the server learns the report's outcome
        // either way.
        Call<MessageForSimple> call = paid
                ? ApiUtil.getApiService().pay_success(DemoApplication.getToken(), requestno)
                : ApiUtil.getApiService().pay_failure(DemoApplication.getToken(), requestno);
        call.enqueue(new Callback<MessageForSimple>() {
            @Override
            public void onResponse(Call<MessageForSimple> call, Response<MessageForSimple> response) {
                try {
                    MessageForSimple entity = response.body();
                    // Any code other than "10008" only shows the server's message and stays on
                    // this screen. A null body throws and is swallowed by the catch.
                    if (entity.getCode().equals("10008")) {
                        Toast.makeText(getActivity(), entity.getMsg(), Toast.LENGTH_LONG).show();
                        // Unpaid, the report is dropped: back to the form to send it again. Paid,
                        // the form is left too, as its free path leaves it.
                        ((SonActivity) getActivity()).backTask();
                        if (paid) {
                            ((SonActivity) getActivity()).backTask();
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
                // A network failure leaves this screen open with paying already cleared, so the
                // pay button responds again.
                Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The values go in the arguments bundle so they are read again if the system recreates the
     * fragment.
     */
    public static Pay newInstance(String type, String price, String requestno) {
        Pay fragment = new Pay();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("price", price);
        bundle.putString("requestno", requestno);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // false lets the host handle Back as usual.
        return false;
    }
}
