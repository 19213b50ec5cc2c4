/*
 * Runs AccountUpgradeFlow in a Robolectric activity against a local AccountServer on the port of
 * the bdp_account_server address. Each test clicks views by resource name, then checks pages,
 * statistics counters, toasts, dialogs and captured SMS. Requests run on real background threads,
 * but their answers are posted to the main looper, which runs only when the test idles it. That is
 * why the helpers alternate idling with short sleeps. setUp builds a fresh activity, flow and
 * server for each test; tearDown stops the server.
 */
package com.baidu.bdgame.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;

import accountserver.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountUpgradeFlowTest {

	private Activity activity;
	private ViewControllerManager manager;
	private AccountUpgradeFlow flow;
	private ShadowSmsManager sms;
	private String serverAddress;
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		// As the README's example joins it
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new ViewControllerManager(activity);
		// The tip holds a backslash followed by n, not a line break. The tip check below expects a
		// real newline, so the flow turns those two characters into one.
		AccountResult account = new AccountResult(new JSONObject(
				"{\"tip\":{\"title\":\"Upgrade your account\",\"content\":\"Line one\\\\nline two\"}}"));
		flow = new AccountUpgradeFlow(manager, account);
		sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams(); // SmsManager's default instance outlives a test
		serverAddress = activity.getString(ResourceHelper.getStringRes(activity, "bdp_account_server"));
		// The address must name a port: without one, getPort gives -1 and the server cannot be
		// created.
		server = new AccountServer(new URL(serverAddress).getPort());
	}

	@After
	public void tearDown() {
		// Freeing the port lets the next test's setUp bind it again.
		server.stop();
	}

	@Test
	public void noticeNextOpensThePageOfTheAccountType() {
		// Account type 1 leads to phone verification, 2 to email and 0 to login.
		int[] types = {1, 2, 0};
		Class<?>[] pages = {PhoneVerifyController.class, EmailVerifyController.class, LoginController.class};
		for (int i = 0; i < types.length; i++) {
			setAccountType(types[i]);
			flow.showUpgradeNotice();
			assertEquals("Upgrade your account", text("txt_title"));
			assertEquals("Next", text("txt_ok"));
			click("txt_ok");
			assertEquals(pages[i], manager.getCurrent().getClass());
			// The verify pages get index 0 in their bundle. The login page has no such key, so the
			// default -1 comes back.
			assertEquals(i < 2 ? 0 : -1, manager.getCurrent().getBundle().getInt("bundle_key_index", -1));
		}
	}

	@Test
	public void oneKeyUpgradePollsForTheSmsThenShowsDoneAndReturnsToLogin() throws Exception {
		flow.showUpgradeTipFirst();
		// The counters checked across the tests are 12 when the first tip shows, 13 on the upgrade
		// click, 14 on success and 15 on failure.
		assertEquals(1, stat(12));
		assertEquals("Line one\nline two", text("txt_content"));
		click("txt_upgrade");
		assertEquals(1, stat(13));
		// A loading dialog covers the wait for the SMS and the server.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The token is captured before the first poll answer is handled, then cleared so that a
		// resend shows up.
		String content = runUntilSmsSent().getText();
		sms.clearLastSentTextMessageParams();
		// The first poll answers -100: the SMS is sent again
		await(() -> sms.getLastSentTextMessageParams() != null);
		// The resend carries the same token, so delivering it matches what the flow polls for.
		assertEquals(content, sms.getLastSentTextMessageParams().getText());
		deliverSms(content);
		// Advancing the virtual clock one second releases the next delayed poll, which plain
		// idling would not run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> manager.getCurrent() instanceof UpgradeDoneController);
		assertEquals(1, stat(14));
		assertEquals("Upgrade done", text("txt_title"));
		assertEquals("Your account is upgraded.\nLog in again.", text("txt_content"));
		// The loading dialog must be gone once the done page shows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click("txt_ok");
		assertTrue(activity.isFinishing());
		// OK on the done page finishes the activity with code 0 and the message Login.
		assertEquals(0, shadowOf(activity).getResultCode());
		assertEquals("Login", shadowOf(activity).getResultIntent().getStringExtra(ViewControllerManager.EXTRA_MESSAGE));
	}

	@Test
	public void withoutNetworkTheUpgradeFailsAndGiveUpLeaves() {
		// With no active network, NetworkUtil reports unavailable and the flow fails without
		// sending an SMS.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		setAccountType(2);
		flow.showUpgradeTipSecond();
		click("txt_upgrade");
		await(() -> stat(15) == 1);
		assertNull(sms.getLastSentTextMessageParams());
		assertFailedState();
		click("txt_giveup");
		assertEquals(EmailVerifyController.class, manager.getCurrent().getClass());
		// Give up opens the page of the account type (2, email) without the index that the
		// notice's Next adds.
		assertFalse(manager.getCurrent().getBundle().containsKey("bundle_key_index"));
	}

	@Test
	public void failedSendCancelsPollingAndTheNextResultRequestsTheUpgrade() throws Exception {
		flow.showUpgradeTipFirst();
		click("txt_upgrade");
		// Firing the captured sent intent with a failure result is how the SMS-sent broadcast
		// tells the flow the send failed.
		runUntilSmsSent().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		sms.clearLastSentTextMessageParams();
		// The first poll answers -100; cancelled, the flow requests the upgrade without a bduss
		await(() -> stat(15) == 1);
		assertNull(sms.getLastSentTextMessageParams());
		assertFailedState();
	}

	@Test
	public void afterThirtySecondsPollingEndsWithTheUpgradeRequest() throws Exception {
		flow.showUpgradeTipFirst();
		click("txt_upgrade");
		runUntilSmsSent();
		sms.clearLastSentTextMessageParams();
		await(() -> sms.getLastSentTextMessageParams() != null);
		sms.clearLastSentTextMessageParams();
		// The SMS never arrives: a poll a second until the window is past, with no second resend
		for (int i = 0; i < 100 && stat(15) == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Real time for the poll's HTTP request to finish on its thread before the clock moves
			// again.
			Thread.sleep(50);
		}
		await(() -> stat(15) == 1);
		assertNull(sms.getLastSentTextMessageParams());
		assertFailedState();
	}

	private void assertFailedState() {
		assertEquals("Upgrade failed", text("txt_title"));
		assertEquals(View.VISIBLE, activity.findViewById(ResourceHelper.getIdRes(activity, "lin_giveup")).getVisibility());
		assertEquals("bduss invalid", ShadowToast.getTextOfLatestToast());
		// The loading dialog either never appeared or was dismissed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private void setAccountType(int type) {
		// commit writes at once, so the flow reads the new type on the very next show.
		activity.getSharedPreferences(AccountRequests.PREFS_NAME, 0).edit()
				.putInt(AccountRequests.KEY_ACCOUNT_TYPE, type).commit();
	}

	private int stat(int code) {
		// The same file and decimal key that StatisticsUtil.recordStat increments.
		return activity.getSharedPreferences(StatisticsUtil.PREFS_NAME, 0).getInt(String.valueOf(code), 0);
	}

	private String text(String id) {
		return ((TextView) activity.findViewById(ResourceHelper.getIdRes(activity, id))).getText().toString();
	}

	private void click(String id) {
		activity.findViewById(ResourceHelper.getIdRes(activity, id)).performClick();
	}

	/** The carrier's part: the SMS reaches the server. */
	private void deliverSms(String content) throws Exception {
		// The body is the raw token, not a form, because the server keys arrivals by the whole
		// body.
		HttpURLConnection connection = (HttpURLConnection) new URL(serverAddress + "sms/receive").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(content.getBytes("UTF-8"));
		// Reading the status waits for the server, so the token is registered before the next
		// poll.
		assertEquals(200, connection.getResponseCode());
	}

	/** Runs the main looper's tasks one at a time until the SMS is sent, before the first poll. */
	private ShadowSmsManager.TextSmsParams runUntilSmsSent() {
		// At most 20 tasks. If the SMS is still unsent, this returns null and the caller fails on
		// it.
		for (int i = 0; i < 20 && sms.getLastSentTextMessageParams() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return sms.getLastSentTextMessageParams();
	}

	/** Runs the main looper until the server's answers have made the condition true. */
	private void await(BooleanSupplier condition) {
		// Up to 500 rounds of 10 ms. idle runs only tasks due at the current virtual time, so
		// delayed polls need idleFor.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Fails the test if the condition never held within the rounds.
		assertTrue(condition.getAsBoolean());
	}
}
