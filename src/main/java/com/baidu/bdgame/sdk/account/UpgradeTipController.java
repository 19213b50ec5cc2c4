/*
 * Shows the screen that asks the user to upgrade, with upgrade and give-up actions reported
 * through UpgradeTipListener. The texts are stored at construction and applied in onInitView,
 * after onCreateView has found the views. showUpgradeFailed can later switch the same screen to
 * failure text. Every method that touches views needs onCreateView to have run first.
 */
package com.baidu.bdgame.sdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

public class UpgradeTipController extends ViewController {

	public interface UpgradeTipListener {
		void onUpgrade();
		void onGiveUp();
	}

	private UpgradeTipListener listener;
	private String titleText;
	private String contentText;
	private TextView titleView;
	private TextView contentView;
	private TextView upgradeView;
	private LinearLayout giveUpLayout;
	private TextView giveUpView;
	
	public UpgradeTipController(ViewControllerManager viewManager, String title, String content) {
		super(viewManager);
		titleText = title;
		// Turns literal backslash-n sequences into line breaks; null or empty content stays null
		// and shows as empty text.
		if (!TextUtils.isEmpty(content)) {
			contentText = content.replace("\\n", "\n");
		}
	}

	@Override
	protected View onCreateView(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(
				ResourceHelper.getLayoutRes(activity, "bdp_view_controller_account_tip_to_upgrade"), null);

		titleView = (TextView) view.findViewById(ResourceHelper.getIdRes(activity, "txt_title"));
		contentView = (TextView) view.findViewById(ResourceHelper.getIdRes(activity, "txt_content"));
		upgradeView = (TextView) view.findViewById(ResourceHelper.getIdRes(activity, "txt_upgrade"));
		// The give-up area is found here but only changed in showUpgradeFailed, which makes it
		// visible.
		giveUpLayout = (LinearLayout) view.findViewById(ResourceHelper.getIdRes(activity, "lin_giveup"));
		giveUpView = (TextView) view.findViewById(ResourceHelper.getIdRes(activity, "txt_giveup"));
		return view;
	}

	@Override
	protected void onInitView(Activity activity, View controllerView) {
		titleView.setText(titleText);
		contentView.setText(contentText);

		giveUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Clicks before setListener is called do nothing.
					listener.onGiveUp();
				}
			}
		});

		upgradeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onUpgrade();
				}
			}
		});

		super.onInitView(activity, controllerView);
	}

	/**
	 * Replaces the title and content with failure strings by resource id and makes the give-up
	 * area visible. Calling it before onCreateView would hit null view fields.
	 */
	public void showUpgradeFailed() {
		titleView.setText(ResourceHelper.getStringRes(getContext(), "bdp_account_upgrade_onkey_fail_title"));
		contentView.setText(ResourceHelper.getStringRes(getContext(), "bdp_account_upgrade_onkey_fail_content"));
		giveUpLayout.setVisibility(View.VISIBLE);
	}

	public void setListener(UpgradeTipListener listener) {
		this.listener = listener;
	}
}
