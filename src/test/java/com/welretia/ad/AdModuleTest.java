/*
 * Runs the ad module inside a Robolectric application against one server on port 8765, which is
 * kept for the whole class and restarted if a test stops it. Each test's app start fetches the
 * config, and @Before waits until it is applied. The tests then check what GetParameters saves and
 * applies, the switch answer, and the splash activity's flow from the permission request through
 * the ad display to the MAIN activity. Results come from worker threads, so await polls a
 * condition for up to 10 seconds, and logged searches Robolectric's captured log.
 */
package com.welretia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.welretia.getparameters.DataManager;
import com.welretia.getparameters.WelretiaHttp;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** The ad module in Robolectric as its host, against the stand-in server the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class AdModuleTest {
	private static final String MAIN = "com.unity3d.player.UnityPlayerActivity";
	private static StandInServer server;

	private Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port is fixed because the app start reaches the server on its own, before any test
		// code runs.
		server = new StandInServer(8765, "stubs/server-data.json");
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** ADApplication has asked the server at app start: wait for its answer. */
	@Before
	public void awaitAppStart() {
		context = RuntimeEnvironment.getApplication();
		await(() -> WelretiaHttp.getInstance().ParseJson("GDT_APPID") != null);
	}

	/** The config is a singleton that outlives the test's app: the next app start fills it anew. */
	@After
	public void forgetConfig() {
		WelretiaHttp.getInstance().setConfig(null);
	}

	@Test
	public void appStartSavesTheServersConfig() {
		assertEquals("5000001", WelretiaHttp.getInstance().ParseJson("vivo_CSJ_APPID"));
		// The saved file is expected to hold the same fetched config.
		assertTrue(new DataManager().load(context).contains("9000000000000001"));
	}

	@Test
	public void savedConfigIsUsedWithoutAsking() throws Exception {
		new DataManager().save(context, "{\"CSJ_APPID\":\"saved\"}");
		// There is no await here: a saved config must be applied before GetMessage returns, with
		// no server call.
		new GetParameters().GetMessage(context);
		assertEquals("saved", WelretiaHttp.getInstance().ParseJson("CSJ_APPID"));
	}

	@Test
	public void storeSuffixIsTrimmedAndUnknownPackageIsNotSaved() {
		// Removing the file and the config forces the next fetch to go to the server and gives the
		// await something to wait for.
		context.deleteFile("welretia_config.json");
		WelretiaHttp.getInstance().setConfig(null);
		// withPackage changes only the reported package name; the config file still lives in the
		// real app's files.
		new GetParameters().GetMessage(withPackage("com.welretia.ad.nearme.gamecenter"));
		await(() -> WelretiaHttp.getInstance().ParseJson("GDT_APPID") != null);

		context.deleteFile("welretia_config.json");
		new GetParameters().GetMessage(withPackage("com.welretia.ad.m4399"));
		await(() -> new DataManager().load(context).contains("GDT_APPID"));

		context.deleteFile("welretia_config.json");
		new GetParameters().GetMessage(withPackage("com.other.game"));
		// An unknown package gets "package no exits", which is applied as the config but neither
		// parses as JSON nor gets saved.
		await(() -> logged("config: package no exits"));
		assertNull(WelretiaHttp.getInstance().ParseJson("GDT_APPID"));
		assertEquals("No File", new DataManager().load(context));
	}

	@Test
	public void switchIsAskedAndServerDownIsReported() throws Exception {
		// The switch answer is kept as the raw response body.
		new GetParameters().GetSwitch(context, "vivo");
		await(() -> "{\"splash\":1,\"interstitial\":0}".equals(ADManager.getInstance().getSwitchMessage()));

		server.stop();
		try {
			// With no saved file the config must come from the server, whose failure is reported
			// as "network error".
			context.deleteFile("welretia_config.json");
			new GetParameters().GetMessage(context);
			await(() -> logged("config: network error"));
			new GetParameters().GetSwitch(context, "vivo");
			await(() -> "error".equals(ADManager.getInstance().getSwitchMessage()));
		} finally {
			// The server is static and stopped in @AfterClass, so it is restarted on the same port
			// for the tests that follow.
			server = new StandInServer(8765, "stubs/server-data.json");
			server.start();
		}
	}

	@Test
	public void splashShowsTheChannelsCsjAdThenTheMainActivity() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity activity = controller.get();
		// Without granted permissions, the splash first asks for them.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
		// a refusal goes on all the same
		activity.onRequestPermissionsResult(1024, new String[] { "android.permission.READ_PHONE_STATE" },
				new int[] { -1 });
		// Runs the pending main-thread work, so the splash reacts to the permission result.
		shadowOf(Looper.getMainLooper()).idle();
		FrameLayout container = activity.findViewById(android.R.id.content);
		// The ad view is expected as the second child of the content frame; it is clicked below.
		assertEquals(2, container.getChildCount());
		assertTrue(logged("开屏-展示 {广告渠道=穿山甲}"));
		container.getChildAt(1).performClick();
		assertTrue(logged("开屏-点击 {广告渠道=穿山甲}"));
		// Back is consumed while the ad shows: onKeyDown returns true and nothing is started.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// After 3 seconds of looper time, the splash moves on to MAIN and finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void splashFallsBackToTheGenericGdtAd() {
		// Only unprefixed keys are set, so no channel key matches, and the GDT ad is expected.
		ADManager.getInstance().CallBackMessage("{\"GDT_APPID\":\"1\",\"GDT_Splash\":\"2\",\"CSJ_APPID\":\"3\"}", context);
		SplashActivity activity = startWithPermissions();
		FrameLayout container = activity.findViewById(android.R.id.content);
		assertEquals(2, container.getChildCount());
		assertTrue(logged("开屏-展示 {广告渠道=广点通}"));
		container.getChildAt(1).performClick();
		assertTrue(logged("开屏-点击 {广告渠道=广点通}"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashWithoutAdIdsRetriesOnceThenGoesOn() {
		ADManager.getInstance().CallBackMessage("package no exits", context);
		SplashActivity activity = startWithPermissions();
		// With no usable config, nothing is shown and nothing is started at once.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// the retry after 3 s finds the config that came meanwhile
		ADManager.getInstance().CallBackMessage("{\"vivo_GDT_APPID\":\"1\",\"vivo_GDT_Splash\":\"2\"}", context);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(logged("开屏-展示 {广告渠道=广点通}"));

		// This time the retry also finds no ids, so the splash goes on to MAIN.
		ADManager.getInstance().CallBackMessage("network error", context);
		activity = startWithPermissions();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void comingBackToTheSplashGoesToTheMainActivity() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
				shadowOf(controller.get()).getNextStartedActivity().getAction());
		// Empty permission arrays still let the splash go on.
		controller.get().onRequestPermissionsResult(1024, new String[0], new int[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		// the user leaves while the ad shows, and comes back
		controller.pause().stop().restart().start().resume();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MAIN, next.getComponent().getClassName());
	}

	private SplashActivity startWithPermissions() {
		// Granting the permissions up front skips the permission request, so the ad loads at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION");
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private Context withPackage(final String packageName) {
		// Overrides only getPackageName; every other call goes to the test's app context.
		return new ContextWrapper(context) {
			@Override
			public String getPackageName() {
				return packageName;
			}
		};
	}

	/**
	 * A substring match over every message Robolectric has captured.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Fails with "timed out" once 10 seconds have passed, checking every 20 ms.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
