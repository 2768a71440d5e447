/*
 * Runs CampaignRequest and CleverRequest against a server started fresh for each test, with
 * ApiConfig.baseUrl pointed at it. Answers arrive on request worker threads and are queued in
 * answers; failures carry the prefix "failure: ". answer() first runs the main looper, so the
 * posted message starts the send, and then polls the queue. The tests read each answer as a JSON
 * object of the parameters the request carried, with clever decoded from Base64 into a JSON array.
 */
package com.obsadex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.obsadex.ApiConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Requests from a caller's code, answered by the stand-in server's ad API. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	private StandInServer server;
	private Context context;
	/**
	 * Capacity 4: a fifth unread answer would make add throw on the worker thread.
	 */
	private final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);
	private final RequestListener receiver = new RequestListener() {
		@Override
		public void onSuccess(String response) {
			answers.add(response);
		}

		@Override
		public void onFailure(String error) {
			answers.add("failure: " + error);
		}
	};

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0, "stubs/server-data.json");
		server.start();
		// ApiConfig.baseUrl is static, so every request built after this line sends to the port
		// this server reports.
		ApiConfig.baseUrl = "http://localhost:" + server.getPort() + "/ad";
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void campaignsOfTwoPackagesAreSentAsClever() throws Exception {
		CampaignRequest request = new CampaignRequest(context);
		request.setReceiver(receiver);
		// Setting clever_update to 1 is expected to also send clever_type 1 and to leave
		// pkg_source out.
		request.setCleverUpdate(1);
		request.requestCampaigns(Arrays.asList("com.first.game", "com.second.game"));
		JSONObject sent = new JSONObject(answer());
		assertEquals("1", sent.getString("clever_type"));
		assertEquals("1", sent.getString("clever_update"));
		assertEquals("com.welretia.ad", sent.getString("package_name"));
		assertEquals("1", sent.getString("platform"));
		assertFalse(sent.has("pkg_source"));
		JSONArray clever = clever(sent);
		assertEquals("com.second.game", clever.getJSONObject(1).getString("p"));

		request = new CampaignRequest(context);
		request.setReceiver(receiver);
		// With only the type set, clever_update is expected as "0" and pkg_source as the first
		// package.
		request.setCleverType("2");
		request.requestCampaigns(Arrays.asList("com.first.game", "com.second.game"));
		sent = new JSONObject(answer());
		assertEquals("2", sent.getString("clever_type"));
		assertEquals("0", sent.getString("clever_update"));
		assertEquals("com.first.game", sent.getString("pkg_source"));

		// A null list must send nothing, so no answer may arrive within 300 ms.
		request.requestCampaigns(null);
		assertNull(answers.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void cleverIsPostedWithItsEntry() throws Exception {
		CleverRequest request = new CleverRequest(context);
		request.setReceiver(receiver);
		request.requestClever("com.first.game", "1.2", Arrays.asList("rpg", "idle"), "dragon", "puzzle");
		JSONObject sent = new JSONObject(answer());
		assertEquals("1", sent.getString("is_clever"));
		JSONObject entry = clever(sent).getJSONObject(0);
		assertEquals("com.first.game", entry.getString("p"));
		assertEquals("1.2", entry.getString("v"));
		assertEquals("idle", entry.getJSONArray("ul").getString(1));
		assertEquals("dragon", entry.getString("kw"));
		assertEquals("puzzle", entry.getString("fl"));

		// A null package and an empty version are both expected as empty strings, and a null
		// keyword leaves kw out.
		request.requestClever(null, "", Collections.<String>emptyList(), null, null);
		entry = clever(new JSONObject(answer())).getJSONObject(0);
		assertEquals("", entry.getString("p"));
		assertEquals("", entry.getString("v"));
		assertFalse(entry.has("kw"));
	}

	@Test
	public void serverDownReachesTheReceiverAsFailure() throws Exception {
		// With the server stopped, the connection fails and the receiver gets the exception text
		// after the failure prefix.
		server.stop();
		CleverRequest request = new CleverRequest(context);
		request.setReceiver(receiver);
		request.requestClever("com.first.game", "1", null, null, null);
		assertTrue(answer().startsWith("failure: "));
	}

	/** The task posts to the main looper, which the test's thread runs. */
	private String answer() throws InterruptedException {
		// 500 rounds of a 20 ms poll allow about 10 seconds; each round first runs the main
		// looper's pending messages, which start the send.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String answer = answers.poll(20, TimeUnit.MILLISECONDS);
			if (answer != null) {
				return answer;
			}
		}
		throw new AssertionError("no answer");
	}

	private static JSONArray clever(JSONObject sent) throws Exception {
		// clever holds Base64 of a JSON array with one entry for each package.
		return new JSONArray(new String(Base64.decode(sent.getString("clever"), Base64.DEFAULT), "UTF-8"));
	}
}
