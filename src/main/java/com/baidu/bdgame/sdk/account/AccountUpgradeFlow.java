/*
 * Runs the account-upgrade screens: a notice or tip screen built from the account's tip text, an
 * SMS step, a server upgrade request, and a done screen that returns to login. On a tip screen,
 * "upgrade" enters sendSmsForUpgrade with a type that later chooses upgradeFirst or upgradeSecond,
 * and "give up" opens the verify or login page. When no bduss is held and the network is up, an
 * SMS is sent and UpgradeSmsHandler polls for its result, storing any bduss on the flow before it
 * requests the upgrade. The flow and its handler share bduss, smsContent and upgradeTipView, and
 * the SMS and request steps use upgradeTipView, so a tip screen must be shown first.
 */
package com.baidu.bdgame.sdk.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

import java.lang.ref.WeakReference;

public class AccountUpgradeFlow {
	
	/**
	 * The type is carried from the tip screen through the SMS handler to requestUpgrade, where
	 * TYPE_FIRST selects upgradeFirst and any other value selects upgradeSecond.
	 */
	private static final int TYPE_FIRST = 1;
	private static final int TYPE_SECOND = 2;

	private ViewControllerManager viewManager;
	private AccountResult accountInfo; // 从这里拿文案数据
	/**
	 * Null until an SMS result with code 0 supplies one; once it is non-empty, sendSmsForUpgrade
	 * skips the SMS and requests the upgrade directly.
	 */
	private String bduss;
	/**
	 * Set by the showUpgradeTip methods; the SMS and request steps drive its loading and failure
	 * states.
	 */
	private UpgradeTipController upgradeTipView;
	/**
	 * Built on first use and then kept, so a resend carries the same content as the first SMS.
	 */
	private String smsContent;

	public AccountUpgradeFlow(ViewControllerManager viewManager, AccountResult accountInfo) {
		this.viewManager = viewManager;
		this.accountInfo = accountInfo;
		bduss = null;
	}

	public void showUpgradeNotice() {
		String noticeTitle = "";
		String noticeMessage = "";
		// Without tip info, the title and message stay empty strings rather than null.
		if (accountInfo != null && accountInfo.getTipInfo() != null) {
			noticeTitle = accountInfo.getTipInfo().getTitle();
			noticeMessage = accountInfo.getTipInfo().getContent();
		}
		NoticeController view = new NoticeController(viewManager, noticeTitle, noticeMessage);
		view.setListener(new NoticeController.NoticeListener() {
			@Override
			public void onNext() {
				// Passing true makes a phone or email verify page receive index 0 in its bundle.
				showNextPage(true);
			}
		});
		viewManager.showNextWithoutStack(view, null);
	}

	/**
	 * Records stat 12 and shows the tip screen; it differs from showUpgradeTipSecond only in
	 * passing TYPE_FIRST when the user taps upgrade.
	 */
	public void showUpgradeTipFirst() {
		StatisticsUtil.recordStat(viewManager.getActivity(), StatCode.of(12));
		String noticeTitle = "";
		String noticeMessage = "";
		if (accountInfo != null && accountInfo.getTipInfo() != null) {
			noticeTitle = accountInfo.getTipInfo().getTitle();
			noticeMessage = accountInfo.getTipInfo().getContent();
		}
		upgradeTipView = new UpgradeTipController(viewManager, noticeTitle, noticeMessage);
		upgradeTipView.setListener(new UpgradeTipController.UpgradeTipListener() {
			@Override
			public void onUpgrade() {
				sendSmsForUpgrade(TYPE_FIRST);
			}
			@Override
			public void onGiveUp() {
				// Giving up passes false, so no index is put in the bundle for the next page.
				showNextPage(false);
			}
		});
		viewManager.showNextWithoutStack(upgradeTipView, null);
	}
	
	public void showUpgradeTipSecond() {
		StatisticsUtil.recordStat(viewManager.getActivity(), StatCode.of(12));
		String noticeTitle = "";
		String noticeMessage = "";
		if (accountInfo != null && accountInfo.getTipInfo() != null) {
			noticeTitle = accountInfo.getTipInfo().getTitle();
			noticeMessage = accountInfo.getTipInfo().getContent();
		}
		upgradeTipView = new UpgradeTipController(viewManager, noticeTitle, noticeMessage);
		upgradeTipView.setListener(new UpgradeTipController.UpgradeTipListener() {
			@Override
			public void onUpgrade() {
				sendSmsForUpgrade(TYPE_SECOND);
			}
			@Override
			public void onGiveUp() {
				showNextPage(false);
			}
		});
		viewManager.showNextWithoutStack(upgradeTipView, null);
	}
	
	/**
	 * The done screen's OK button leads to returnToLogin, which ends the flow.
	 */
	private void showUpgradeDone(String title, String message) {
		UpgradeDoneController upgradeDoneView = new UpgradeDoneController(viewManager, title, message);
		upgradeDoneView.setListener(new UpgradeDoneController.UpgradeDoneListener() {
			@Override
			public void onOk() {
				returnToLogin();
			}
		});
		viewManager.showNextWithoutStack(upgradeDoneView, null);
	}
	
	/**
	 * Account type 1 opens phone verification, 2 opens email verification, and any other value
	 * opens login. The login page always gets an empty bundle, even when needShowAnimation is
	 * true.
	 */
	private void showNextPage(boolean needShowAnimation) {
		ViewController currentView;
		Bundle args = new Bundle();
		switch (AccountRequests.getAccountType(viewManager.getActivity())) {
		case 1:
			currentView = new PhoneVerifyController(viewManager);
			if (needShowAnimation) {
				args.putInt("bundle_key_index", 0);
			}
			break;
		case 2:
			currentView = new EmailVerifyController(viewManager);
			if (needShowAnimation) {
				args.putInt("bundle_key_index", 0);
			}
			break;
		default:
			currentView = new LoginController(viewManager);
			break;
		}
		viewManager.showNextWithoutStack(currentView, args);
	}

	private void sendSmsForUpgrade(final int upgradeType) {
		StatisticsUtil.recordStat(viewManager.getActivity(), StatCode.of(13));
		// Goes straight to the request when a bduss is already held or the network is down. The
		// loading indicator is not shown on this path, but the request callback still hides it.
		if (!TextUtils.isEmpty(bduss) || !NetworkUtil.isNetworkAvailable(viewManager.getActivity())) {
			if (!TextUtils.isEmpty(bduss)) {
				Logger.d(getClass(), "bduss is not null.");
			} else {
				Logger.d(getClass(), "can't send sms.");
			}
			requestUpgrade(upgradeType);
			return;
		}
		upgradeTipView.loadStatusShow(ResourceHelper.getStringRes(viewManager.getActivity(),
				"bdp_dialog_loading_upgrading"));
		// The task registers a receiver for the sent broadcast, starts the polling handler, then
		// sends the SMS. The receiver unregisters itself on the first sent broadcast.
		BaseAsyncTask task = new BaseAsyncTask(viewManager.getActivity()) {
			@Override
			protected void onError(Context context, int errorCode, String errorMessage) {
				ToastUtil.show(context, errorMessage);
				upgradeTipView.loadStatusHide();
			}
			@Override
			protected void onRun(Context context) {
				if (TextUtils.isEmpty(smsContent)) {
					smsContent = SmsHelper.buildSmsContent();
				}
				final UpgradeSmsHandler handler = new UpgradeSmsHandler(AccountUpgradeFlow.this, upgradeType);
				viewManager.getActivity().registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						if (SmsHelper.ACTION_SMS_SENT.equals(action)) {
							viewManager.getActivity().unregisterReceiver(this);
							Logger.d(getClass(), "send sms status: " + getResultCode());
							// A non-OK send result cancels the handler. The next poll result that
							// would keep polling (-100 or 2) then requests the upgrade at once,
							// and no resend is made.
							if (getResultCode() != Activity.RESULT_OK) {
								handler.cancel();
							}
						}
					}
				}, new IntentFilter(SmsHelper.ACTION_SMS_SENT));
				// Started before the SMS is sent, so the handler's 30-second window counts from
				// here.
				handler.start();
				SmsHelper.sendSms(viewManager.getActivity(), smsContent);
			}
		};
		AccountRequests.runTask(viewManager.getActivity(), task);
	}

	private void requestUpgrade(int upgradeType) {
		ResultCallback<Object> callback = new ResultCallback<Object>() {
			@Override
			public void onResult(int resultCode, String message, Object data) {
				// Success needs both code 0 and an AccountResult payload. Upgrade status 0 records
				// stat 14, and any other status records stat 15.
				if (resultCode == 0 && (data instanceof AccountResult)) {
					AccountResult result = (AccountResult) data;
					if (result.getUpgradeStatus() == 0) {							
						StatisticsUtil.recordStat(viewManager.getActivity(), StatCode.of(14));
					} else {
						StatisticsUtil.recordStat(viewManager.getActivity(), StatCode.of(15));
					}
					// Without tip info there is no done screen, and the flow returns straight to
					// login.
					if (result.getTipInfo() == null) {
						returnToLogin();
					} else {
						showUpgradeDone(result.getTipInfo().getTitle(), result.getTipInfo().getContent());
					}
				} else {
					// Stat 15 is recorded only for failure codes of 1000 or more; lower codes just
					// show the failure text and a toast.
					if (resultCode >= 1000) {
						StatisticsUtil.recordStat(viewManager.getActivity(), StatCode.of(15));
					}
					upgradeTipView.showUpgradeFailed();
					ToastUtil.show(viewManager.getActivity(), message);
				}
				// Runs on every outcome, so the loading state set in sendSmsForUpgrade is always
				// cleared.
				upgradeTipView.loadStatusHide();
			}
		};
		if (upgradeType == TYPE_FIRST) {
			// bduss may still be null here when the SMS step was skipped for lack of network or
			// gave no bduss.
			AccountRequests.upgradeFirst(viewManager.getActivity(), accountInfo, bduss, callback);
		} else {
			AccountRequests.upgradeSecond(viewManager.getActivity(), accountInfo, bduss, callback);
		}
	}
	
	private void returnToLogin() {
		Context context = viewManager.getActivity();
		// Finishes through the manager's callback with result 0 and the login string as its
		// message.
		viewManager.setFinishActivityCallbackResult(0,
				context.getString(ResourceHelper.getStringRes(context, "bdp_passport_login")), null);
	}

	/**
	 * 发送短信和处理短信返回的结果，通过handler的心跳处理。
	 */
	static class UpgradeSmsHandler extends Handler {
		private static final long RETRY_INTERVAL_MS = 1 * 1000; // 心跳间隔毫秒数
		
		private long lastSendTime; // 标记开始发送短信的时间
		private boolean smsResent; // 是否已经重发过短信
		private boolean cancelled; // 是否已经取消
		/**
		 * Held weakly, so a flow that has been collected ends polling: handleMessage then returns
		 * and posts nothing more.
		 */
		private WeakReference<AccountUpgradeFlow> ownerRef;
		private int upgradeType;

		public UpgradeSmsHandler(AccountUpgradeFlow owner, int upgradeType) {
			ownerRef = new WeakReference<AccountUpgradeFlow>(owner);
			this.upgradeType = upgradeType;
		}

		@Override
		public void handleMessage(Message msg) {
			// Each tick checks the 30-second limit, then fetches the SMS result in a background
			// task. handleUpgradeResult decides whether to poll again.
			final AccountUpgradeFlow flow = ownerRef.get();
			if (flow == null) {
				return;
			}

			// Example: start() at elapsed 10000 ms, then a tick at 40001 gives 30001 > 30000, so
			// the upgrade is requested without waiting for a result.
			if (SystemClock.elapsedRealtime() - lastSendTime > 30000L) { // 超过30秒后，直接发起升级请求
				flow.requestUpgrade(upgradeType);
				return;
			}

			BaseAsyncTask task = new BaseAsyncTask(flow.viewManager.getActivity()) {
				@Override
				protected void onError(Context context, int errorCode, String errorMessage) {
					ToastUtil.show(context, errorMessage);
					flow.upgradeTipView.loadStatusHide();
				}
				@Override
				protected void onRun(Context context) {
					if (TextUtils.isEmpty(flow.smsContent)) {
						flow.smsContent = SmsHelper.buildSmsContent();
					}
					SmsCallback callback = new SmsCallback(flow.viewManager.getActivity()) {
						@Override
						public void onResult(int resultCode, String message, SmsResult smsResult) {
							handleUpgradeResult(resultCode, smsResult, flow);
						}
					};
					SmsHelper.getInstance().send(callback, flow.smsContent);
				}
			};
			AccountRequests.runTask(flow.viewManager.getActivity(), task);
		}

		/**
		 * Resets the resend and cancel flags and posts the first tick at once, with no delay.
		 */
		public void start() {
			lastSendTime = SystemClock.elapsedRealtime();
			smsResent = false;
			cancelled = false;
			sendEmptyMessage(0);
		}

		/**
		 * Only sets a flag; a tick already posted still runs, and handleUpgradeResult reads the
		 * flag.
		 */
		public void cancel() {
			cancelled = true;
		}

		private void handleUpgradeResult(final int resultCode, SmsResult result, AccountUpgradeFlow flow) {
			Log.d("BaiduPlatformSDK", "ACT: pass one key upgrade, resultCode:" + resultCode);
			if (flow == null) {
				return;
			}
			// Codes -200, 0 and every unlisted code (1, 5, 16 and 190016 included) request the
			// upgrade and stop polling. Only -100 and 2 fall through to keep polling.
			switch (resultCode) {
			case -200:
				flow.requestUpgrade(upgradeType);
				return;
			case -100:
				// The SMS is resent at most once per start(), and never after cancel().
				if (!smsResent && !cancelled) {
					SmsHelper.sendSms(flow.viewManager.getActivity(), flow.smsContent); // 重发短信
					smsResent = true;
				}
				break;
			case 0:
				// Stored on the flow before the request, so requestUpgrade sends this bduss and
				// later calls of sendSmsForUpgrade skip the SMS.
				flow.bduss = result.getBduss();
				flow.requestUpgrade(upgradeType);
				return;
			case 2:
				break;
			case 1:
			case 5:
			case 16:
			case 190016:
			default:
				flow.requestUpgrade(upgradeType);
				return;
			}
			// 未取消时继续心跳轮询结果
			if (!cancelled) {
				// Each further tick comes one RETRY_INTERVAL_MS (1000 ms) later, until the
				// 30-second limit or a final result code.
				sendEmptyMessageDelayed(0, RETRY_INTERVAL_MS);
			} else {
				flow.requestUpgrade(upgradeType);
			}
		}
	}
}
