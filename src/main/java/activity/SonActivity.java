/*
 * Hosts a single screen whose fragment is chosen by the integer "code" extra of the starting
 * intent, and also runs a WeChat Pay flow for the fragments it hosts. onCreate reads code, then
 * initFragment builds the matching fragment and puts it on the back stack as the first entry. Back
 * presses go first to the fragment registered through setSelectedFragment, then to the back stack.
 * Payment runs dounifiedOrder, then PageTask in the background, then genPayReq on the UI thread.
 * They share resultunifiedorder, and msgApi must already be registered in onCreate. While the
 * activity is resumed, a broadcast receiver shows pushed text as a toast.
 */
package activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.EntityForSimple;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.wxpay.sdk.WXPay;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wq.cycling.DemoApplication;
import com.wq.cycling.R;

import elmevan.AboutUs;
import elmevan.AddCar_A;
import elmevan.AddDevice;
import elmevan.ChangePassword;
import elmevan.DeviceList;
import elmevan.DeviceListDemo;
import elmevan.DeviceParticulars;
import elmevan.FastMaintainMap;
import elmevan.FindCarNotice_A;
import elmevan.FindCarNotice_B;
import elmevan.Fortify;
import elmevan.LogonFragment_A;
import elmevan.MessageList;
import elmevan.MessageParticulars;
import elmevan.Rall_A;
import elmevan.Rall_B;
import elmevan.RemainingSum;
import elmevan.ReportLoss_A;
import elmevan.ReportLoss_C;
import elmevan.ReportLoss_G;
import elmevan.ShopParticulars;
import elmevan.SwitchMenu;
import elmevan.Trace;
import elmevan.Track;
import elmevan.UserInfo;
import elmevan.backhandle.BackHandledFragment;
import elmevan.backhandle.BackHandledInterface;
import elmevan.repair.MyRepairList;
import elmevan.repair.RepairCancelMap;
import elmevan.repair.RepairListParticulars;
import elmevan.repair.RepairMap;
import elmevan.repair.RepairPay;
import elmevan.repair.RepairShopList;
import elmevan.tuoche.TcHistoryList;
import elmevan.tuoche.TcMap;
import elmevan.tuoche.TcPay;
import elmevan.tuoche.TcShopList;
import elmevan.yue.TimeList;
import elmevan.yue.YueHistoryList;
import fragmentparent.Fragment_CC;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

import util.Constant;
import util.event.PayResultEvent;
import util.pay.wxpay.Constants;
import util.pay.wxpay.MD5;
import util.pay.wxpay.WXConfigUtil;
import util.pay.wxpay.WxMD5Util;

/**
 * Acts as the BackHandledInterface host, so hosted fragments can claim back presses before the
 * activity pops its stack.
 */
@SuppressLint("all")
public class SonActivity extends FragmentActivity implements
		BackHandledInterface {
	/**
	 * Bound by ButterKnife.bind in onCreate, so it is null before that call.
	 */
	@BindView(R.id.linear)
	LinearLayout linear;

	/**
	 * Holds the fragment picked by initFragment; it stays null when code matches no case.
	 */
	private Fragment f = null;
	/**
	 * The fragment that gets the first chance at a back press; it is null until
	 * setSelectedFragment is called.
	 */
	private BackHandledFragment mBackHandedFragment;
	/**
	 * Defaults to 0 when the intent carries no "code" extra.
	 */
	private int code;

	/**
	 * The order of steps matters. setContentView must come before ButterKnife.bind, bind must come
	 * before linear is used, and mPermissionsChecker must exist before initFragment, which reads
	 * it for the login screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.addActivity(this);
		code = getIntent().getIntExtra("code", 0);
		setContentView(R.layout.activity_son);
		mPermissionsChecker = new PermissionsChecker(this);
		ButterKnife.bind(this);
		initFragment();
		applyKitKatTranslucency();
		linear.setPadding(0, DemoApplication.getStateBar(this), 0, 0);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		// msgApi must be registered here because genPayReq sends through it.
		msgApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		msgApi.registerApp(Constants.APP_ID);
	}

	/**
	 * The branches stack by API level. KitKat and later get a translucent, tinted status bar:
	 * transparent from Marshmallow on, textcolor1 below it. Lollipop and later then clear that
	 * translucent flag and draw a transparent bar with the layout extending under it.
	 */
	public void applyKitKatTranslucency() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mTintManager.setStatusBarTintResource(R.color.transparency);
			} else {
				mTintManager.setStatusBarTintResource(R.color.textcolor1);// 通知栏所需颜色
			}
		}

		// Clearing FLAG_TRANSLUCENT_STATUS undoes what setTranslucentStatus set above, so on
		// Lollipop and later the transparent status bar color takes over.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}

		// setSystemUiVisibility replaces the whole flag set, so on Marshmallow and later this
		// drops the LAYOUT_STABLE flag set just above and adds dark status bar icons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * When on is true it ORs FLAG_TRANSLUCENT_STATUS into the attribute flags, and when false it
	 * clears only that bit with AND NOT, leaving the other bits unchanged.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
	}

	/**
	 * Maps code to one fragment, passing intent extras as its arguments, then commits it into
	 * contentfragment.
	 */
	private void initFragment() {
		switch (code) {
		case Constant.Login:// 登陆

			f = LogonFragment_A.newInstance();
			break;
		case Constant.ChangePassword:// 修改密码
			f = ChangePassword.newInstance();
			break;
		case Constant.UserInfo:
			f = UserInfo.newInstance();
			break;
		case Constant.Rall:
			f = Rall_A.newInstance();
			break;
		case Constant.Trace:
			f = Trace.newInstance();
			break;
		case Constant.Track:// 轨迹查询
			f = Track.newInstance();
			break;
		case Constant.Rall_B:
			f = Rall_B.newInstance(
					getIntent().getExtras().getString("regionid"),
					getIntent().getExtras().getString("centerlat"),
					getIntent().getExtras().getString("centerlng"),
					getIntent().getExtras().getString("name"),
					getIntent().getExtras().getString("inalarm"),
					getIntent().getExtras().getString("Outalarm"),
					getIntent().getExtras().getString("radius"));
			break;
		case Constant.SwitchMenu:
			f = SwitchMenu.newInstance();
			break;
		case Constant.MessageList:
			f = MessageList.newInstance(getIntent().getExtras().getString(
					"type"));
			break;
		case Constant.MessageParticulars:
			f = MessageParticulars.newInstance(getIntent().getExtras()
					.getString("lat"),
					getIntent().getExtras().getString("lng"), getIntent()
							.getExtras().getString("name"), getIntent()
							.getExtras().getString("content"), getIntent()
							.getExtras().getString("time"));
			break;
		// Cases 24 and 25 build the same fragments, from the same extras, as the MessageList and
		// MessageParticulars cases above.
		case 24:
			f = MessageList.newInstance(getIntent().getExtras().getString(
					"type"));
			break;
		case 25:
			f = MessageParticulars.newInstance(getIntent().getExtras()
					.getString("lat"),
					getIntent().getExtras().getString("lng"), getIntent()
							.getExtras().getString("name"), getIntent()
							.getExtras().getString("content"), getIntent()
							.getExtras().getString("time"));
			break;
		case Constant.Fortify:
			f = Fortify.newInstance();
			break;
		case Constant.ReportLoss_A:
			f = ReportLoss_A.newInstance();
			break;
		case Constant.FindCarNotice_A:
			f = FindCarNotice_A.newInstance();
			break;
		case 29:
			f = DeviceList.newInstance();
			break;
		case Constant.ShopParticulars:
			f = ShopParticulars.newInstance((EntityForSimple) getIntent()
					.getSerializableExtra("mData"));
			break;
		case 34:
			f = RemainingSum.newInstance();
			break;
		case Constant.FindCarNotice_B:
			f = FindCarNotice_B.newInstance(
					getIntent().getStringExtra("lostid"),
					getIntent().getStringExtra("lat"),
					getIntent().getStringExtra("lng"),
					getIntent().getStringExtra("orderid"),
					getIntent().getStringExtra("carname"));
			break;
		case 36:
			f = DeviceListDemo.newInstance();
			break;
		case Constant.DeviceParticulars:
			f = DeviceParticulars.newInstance();
			break;
		case Constant.AddCar_A:
			f = AddCar_A.newInstance();
			break;
		case Constant.ReportLoss_C:
			f = ReportLoss_C.newInstance();
			break;
		case Constant.ReportLoss_G:
			f = ReportLoss_G.newInstance(getIntent().getStringExtra("lostid"));
			break;
		case 41:
			f = RepairShopList.newInstance();
			break;
		case Constant.MyRepairList:
			f = MyRepairList.newInstance(getIntent().getStringExtra("from"));
			break;
		case Constant.RepairListParticulars:
			f = RepairListParticulars.newInstance(getIntent().getStringExtra(
					"orderId"));
			break;
		case 44:
			f = TcShopList.newInstance();
			break;
		case Constant.RepairMap:
			f = RepairMap.newInstance(getIntent().getStringExtra("faultId"),
					getIntent().getStringExtra("orderId"), "", "");
			break;
		case Constant.RepairPay:
			f = RepairPay.newInstance(getIntent().getStringExtra("orderId"));
			break;
		case Constant.TcPay:
			f = TcPay.newInstance(getIntent().getStringExtra("orderId"));
			break;
		case Constant.YueHistoryList:
			f = YueHistoryList.newInstance();
			break;
		case Constant.RepairCancelMap:
			f = RepairCancelMap.newInstance(getIntent().getStringExtra(
					"orderId"));
			break;
		case Constant.TcHistoryList:
			f = TcHistoryList.newInstance();
			break;
		case Constant.TimeList:
			f = TimeList.newInstance(getIntent().getStringExtra("id"));
			break;
		case Constant.FastMaintainMap:
			f = FastMaintainMap.newInstance(
					getIntent().getStringExtra("from"),
					getIntent().getStringExtra("time"),
					getIntent().getStringExtra("price"),
					getIntent().getStringExtra("faultName"),
					getIntent().getStringExtra("shopName"),
					getIntent().getStringExtra("shopId"),
					getIntent().getStringExtra("faultId"));
			break;
		case Constant.TcMap:
			f = TcMap.newInstance(getIntent().getStringExtra("orderId"),
					getIntent().getStringExtra("shopId"),
					getIntent().getStringExtra("lat"),
					getIntent().getStringExtra("lng"),
					getIntent().getStringExtra("address"));
			break;
		case Constant.AddDevice:
			f = AddDevice.newInstance(getIntent().getStringExtra("from"),
					getIntent().getStringExtra("deviceid"));
			break;
		// Unlike the RepairMap case, this one passes position, time and address from the intent
		// instead of empty strings.
		case Constant.RepairMap1:
			f = RepairMap.newInstance(getIntent().getStringExtra("faultId"),
					getIntent().getStringExtra("orderId"),
					getIntent().getStringExtra("lat"),
					getIntent().getStringExtra("lng"),
					getIntent().getStringExtra("selectedTime"),
					getIntent().getStringExtra("address"));
			break;
		case Constant.FindCarNotice:
			f = Fragment_CC.newInstance();
			break;
		case Constant.AboutUs:
			f = AboutUs.newInstance();
			break;

		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.contentfragment, f);
		// Adding this first fragment to the back stack makes the stack count 1, which
		// onBackPressed treats as the point at which to finish the activity.
		ft.addToBackStack("tag");
		ft.commit();
		// Only the login screen checks permissions, and only on Marshmallow or later, where
		// runtime permission grants exist.
		if (code == Constant.Login && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
				startPermissionsActivity();
			}
		}
	}

	/**
	 * The permission list that the login path checks and, when missing, requests.
	 */
	static final String[] PERMISSIONS = new String[] {
			android.Manifest.permission.ACCESS_FINE_LOCATION, };
	private PermissionsChecker mPermissionsChecker; // 权限检测器

	private static final int REQUEST_CODE = 0; // 请求码

	/**
	 * The result comes back to onActivityResult with request code 0.
	 */
	private void startPermissionsActivity() {
		PermissionsActivity.startActivityForResult(this, REQUEST_CODE,
				PERMISSIONS);

	}

	/**
	 * Each call replaces the previous fragment, so only the most recently registered one is asked
	 * about back presses.
	 */
	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	/**
	 * When the registered fragment returns true, the press is consumed. Otherwise, with one entry
	 * left the activity finishes rather than popping to an empty container, and with more entries
	 * it pops one.
	 */
	@Override
	public void onBackPressed() {
		if (mBackHandedFragment == null
				|| !mBackHandedFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				finish();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	/**
	 * Replaces the current fragment and records the change on the back stack, so popping brings
	 * the old fragment back. The four animations are enter, exit, pop enter and pop exit.
	 */
	public void addFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
				R.anim.slide_left_in, R.anim.slide_right_out);
		ft.replace(R.id.contentfragment, fragment);
		ft.addToBackStack("tag1");
		ft.commit();

	}

	/**
	 * Uses add instead of replace, so the previous fragment's view stays under the new one until
	 * this entry is popped.
	 */
	public void addFragment(Fragment fragment, boolean isadd) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
				R.anim.slide_left_in, R.anim.slide_right_out);
		ft.add(R.id.contentfragment, fragment);
		ft.addToBackStack("tag1");
		ft.commit();

	}

	/**
	 * 方便实现back操作
	 */
	public void backTask() {
		// Applies the same rules as onBackPressed, so code can trigger back navigation without a
		// key press.
		if (mBackHandedFragment == null
				|| !mBackHandedFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				finish();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	/**
	 * 方便实现back操作
	 */

	public void back(View v) {
		// The View parameter lets a layout bind this method as a click handler.
		backTask();
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private PayReq req;
	private Map<String, String> resultunifiedorder;

	private StringBuffer sb;
	private IWXAPI msgApi;

	public void sendPayReq() {
	}

	/**
	 * Returns at once; the order runs on PageTask, and genPayReq follows on the UI thread.
	 */
	public void dounifiedOrder(String attach, String total_fee) throws Exception {
	 
		PageTask task = new PageTask();
		task.execute( attach,  total_fee);
	}

	/**
	 * params[0] is attach and params[1] is total_fee, both in the order dounifiedOrder passes
	 * them.
	 */
	class PageTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			try {
				WxMD5Util requsetHandler = new WxMD5Util();

				// 统一下单
				String attach=params[0];
				String total_fee=params[1];

				// A fresh map is created on each run, so genPayReq never sees fields from an
				// earlier order.
				resultunifiedorder = new HashMap<String, String>();

				Map<String, String> packageParams = new HashMap<String, String>();
				// The trade number is "wxpay" plus the current milliseconds, for example
				// "wxpay1234" at 1234 ms.
				String out_trade_no = "wxpay" + System.currentTimeMillis();
				String appid = Constants.APP_ID;
				String mch_id = Constants.MCH_ID;
				String nonce_str = getNonceStr();
				String body = "示例服务-费用支付";
		 
				packageParams.put("appid", appid);
				packageParams.put("mch_id", mch_id);
				packageParams.put("nonce_str", nonce_str);
				packageParams.put("body", body);
				packageParams.put("out_trade_no", out_trade_no);
				// 金额单位为分
				packageParams.put("total_fee", total_fee);
				packageParams.put("notify_url", "http://www.pay-notify.example/v1/weixin/notify.json");

				packageParams.put("trade_type", "APP");
				packageParams.put("attach",attach);
				// The signature covers every parameter put so far, so "sign" has to be added after
				// all the others.
				String sign = WxMD5Util.createSign("UTF-8",packageParams);
				packageParams.put("sign", sign);

				// 把请求参数打包成xml，第三方类库实现
				WXConfigUtil config = new WXConfigUtil();
				WXPay wxpay = new WXPay(config);
				Map<String, String> response = wxpay.unifiedOrder(packageParams);
				System.out.println(response);

				// 生成返回给App的package
				if (response.get("return_code").equals("SUCCESS")) {

					// This line is reached only when return_code equals SUCCESS. A missing
					// return_code throws in that test, and the catch turns it into "fail".
					String resultCode = response.get("result_code");

					resultunifiedorder.put("appid",
							response.get("appid"));
					resultunifiedorder.put("mch_id",
							response.get("mch_id"));
					resultunifiedorder.put("nonce_str",
							response.get("nonce_str"));
					resultunifiedorder.put("sign", response.get("sign"));

					// prepay_id and trade_type are stored only when result_code is also SUCCESS,
					// so in any other case genPayReq reads a null prepay_id.
					if ("SUCCESS".equals(resultCode)) {
						resultunifiedorder.put("trade_type",
								response.get("trade_type"));
						resultunifiedorder.put("prepay_id",
								response.get("prepay_id"));
						return "success";
					} else {
						return "fail";
					}

				}

			} catch (Exception e) {
				System.out.println(e);
				return "fail";
			}

			// Also returned when return_code is present but not SUCCESS.
			return "fail";
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		/**
		 * The result string is not checked here; genPayReq runs after either outcome and uses
		 * whatever resultunifiedorder holds.
		 */
		@Override
		protected void onPostExecute(String result) {
			genPayReq();

		}

	}

	/**
	 * Builds the request the WeChat app receives, signs it with genAppSign, sends it through
	 * msgApi, and posts the send result on the EventBus.
	 */
	public void genPayReq() {

		req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		// resultunifiedorder is null only if no PageTask has run yet. In that case a toast is
		// shown and the request is still built and sent without a prepay id.
		if (resultunifiedorder != null) {
			req.prepayId = resultunifiedorder.get("prepay_id");
			req.packageValue = "Sign=WXPay";
			req.sign = resultunifiedorder.get("sign");
		} else {
			Toast.makeText(this, "prepayid为空", Toast.LENGTH_SHORT).show();
		}

		// The nonce and timestamp are generated anew, not taken from the unified order response.
		req.nonceStr = getNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// The pairs are added in ascending name order, and genAppSign keeps list order without
		// sorting.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		// This replaces the sign copied from the response above, so the request carries the
		// app-side signature.
		req.sign = genAppSign(signParams);

		// a is the boolean returned by msgApi.sendReq for this request.
		boolean a = msgApi.sendReq(req);
		Log.e("WxPayReq", "----" + a);
		// The pay screens learn from this answer whether the payment went through.
		EventBus.getDefault().post(new PayResultEvent(a));

	}

	// 微信
	private String getNonceStr() {
		// Takes a random integer from 0 to 9999, turns it into its decimal string (for example
		// "42"), and hashes the bytes with MD5.
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	// 微信
	private long genTimeStamp() {
		// Converts milliseconds to whole seconds with integer division, for example 12,345,678 ms
		// becomes 12345.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Joins each pair as name=value& in list order, appends key= and Constants.API_KEY, and
	 * returns the upper-cased MD5 digest. For example:
	 * appid=A&noncestr=N&package=Sign=WXPay&partnerid=P&prepayid=X&timestamp=T&key=K.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(Constants.API_KEY);
		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return appSign;
	}

	/**
	 * Shows the "Content" extra of matching broadcasts as a long toast on the application context.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getIntExtra("PushId", 0);
			String content = intent.getStringExtra("Content");
			intent.getStringExtra("Title");
			Toast.makeText(getApplicationContext(), content,
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * The receiver is registered only while the activity is resumed, so broadcasts that arrive
	 * while it is paused show no toast.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(mMessageReceiver,
				new IntentFilter("io.zhixun"));
	}

	/**
	 * Unregistering here pairs with onResume. Each unregister needs a matching register, or
	 * Android throws IllegalArgumentException.
	 */
	@Override
	protected void onPause() {
		unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

}
