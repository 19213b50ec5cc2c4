/*
 * Shows the final upgrade screen with a title, a content text and an OK button that reports to a
 * listener. The constructor stores the texts, onCreateView inflates the layout and finds the three
 * views, and onInitView fills them and wires the button. The view fields are therefore null until
 * onCreateView has run.
 */
package com.baidu.bdgame.sdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class UpgradeDoneController extends ViewController {

	public interface UpgradeDoneListener {
		void onOk();
	}

	private UpgradeDoneListener listener;
	private String titleText;
	private String contentText;
	private TextView titleView;
	private TextView contentView;
	private TextView okView;

	public UpgradeDoneController(ViewControllerManager viewManager, String title, String content) {
		super(viewManager);
		titleText = title;
		// Literal backslash-n sequences in the server text become real line breaks. Null or empty
		// content leaves contentText null, and the content view then shows nothing.
		if (!TextUtils.isEmpty(content)) {
			contentText = content.replace("\\n", "\n");
		}
	}

	@Override
	protected View onCreateView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(
				ResourceHelper.getLayoutRes(activity, "bdp_view_controller_account_tip_upgrade_done"), null);

		titleView = (TextView) view.findViewById(ResourceHelper.getIdRes(activity, "txt_title"));
		contentView = (TextView) view.findViewById(ResourceHelper.getIdRes(activity, "txt_content"));
		okView = (TextView) view.findViewById(ResourceHelper.getIdRes(activity, "txt_ok"));
		return view;
	}

	@Override
	protected void onInitView(Activity activity, View controllerView) {
		titleView.setText(titleText);
		contentView.setText(contentText);

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Until setListener is called, taps on OK are ignored.
				if (listener != null) {
					listener.onOk();
				}
			}
		});

		// The base class call comes after the texts and click handler are set up.
		super.onInitView(activity, controllerView);
	}

	public void setListener(UpgradeDoneListener listener) {
		this.listener = listener;
	}

}
