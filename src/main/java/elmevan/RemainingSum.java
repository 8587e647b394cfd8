/*
 * Shows an IMEI entry screen titled as an add-device step, whose next button opens a centred
 * confirmation dialog built from string resources.
 */
package elmevan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wq.cycling.R;

import elmevan.backhandle.BackHandledFragment;

import util.dialog.DialogFromMiddle;

/**
 * 输入 imei界面
 * 
 * 
 */
public class RemainingSum extends BackHandledFragment {
	private View rootView;
	private EditText et_imei;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.fragment_remainingsum, null);
		initView();
		return rootView;
	}

	private void initView() {
		((TextView) rootView.findViewById(R.id.tv_title))
				.setText(R.string.add_device_title1);
		// The next button is the only clickable view wired to the listener.
		rootView.findViewById(R.id.tv_next).setOnClickListener(listener);
		et_imei = (EditText) rootView.findViewById(R.id.et_imei);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_next:

				// Each tap builds a new dialog; the sure listener is registered before show so a
				// confirm reaches it.
				DialogFromMiddle dialogFormMiddle = new DialogFromMiddle(
						getActivity());
				dialogFormMiddle.setSureListener(new DialogFromMiddle.Sure() {
					@Override
					public void onSure() {

					}
				});
				dialogFormMiddle.show(getResources().getString(
						R.string.dialog_title3), getResources().getString(
						R.string.dialog_content3), "", "", getResources()
						.getString(R.string.dialog_yes3), getResources()
						.getString(R.string.dialog_no3), true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * No arguments are stored, so onCreateView depends on no bundle.
	 */
	public static RemainingSum newInstance() {
		RemainingSum fragment = new RemainingSum();
		return fragment;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
