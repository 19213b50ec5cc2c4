/*
 * The parent creates the layout; afterwards the OK label is swapped for the bdp_next string. A
 * NoticeListener is wrapped in the parent's done listener.
 */
package com.baidu.bdgame.sdk.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * Upgrade notice: the done page's title and content, with a Next button reported through NoticeListener.
 */
public class NoticeController extends UpgradeDoneController {

	public interface NoticeListener {
		void onNext();
	}

	public NoticeController(ViewControllerManager viewManager, String title, String content) {
		super(viewManager, title, content);
	}

	@Override
	protected View onCreateView(Activity activity) {
		View view = super.onCreateView(activity);
		((TextView) view.findViewById(ResourceHelper.getIdRes(activity, "txt_ok")))
				.setText(ResourceHelper.getStringRes(activity, "bdp_next"));
		return view;
	}

	public void setListener(final NoticeListener listener) {
		setListener(new UpgradeDoneListener() {
			@Override
			public void onOk() {
				// A null NoticeListener throws only when the button is clicked.
				listener.onNext();
			}
		});
	}
}
