/*
 * Base class for the app's Robolectric tests. Its static block starts the server replacement once
 * for the run and publishes it through the system properties, and its @Before method cancels
 * requests an earlier test left running. Subclasses drive the app with waitFor and settle, which
 * advance the main looper while real time passes for background work. They sign in or out through
 * request, which runs one DataLoader task and blocks until its listener reports the result.
 */
package com.lorrazo.NZHGD;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lorrazo.NZHGD.model.Configs;
import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskListener;
import com.lorrazo.NZHGD.model.TaskType;
import com.lorrazo.NZHGD.stub.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts one server replacement for the whole run, before the app reads its address, and waits
 * for the app's background work.
 */
public abstract class AppTest {

	/**
	 * The server replacement's HTTP server, the same in every Robolectric sandbox of the run (null
	 * when nzhgd.server names another server).
	 */
	protected static HttpServer http() {
		// System properties belong to the whole JVM, so every sandbox reads the same server object
		// here.
		return (HttpServer) System.getProperties().get("nzhgd.stub");
	}

	static {
		// When nzhgd.server is set, no server is started and http returns null.
		if (System.getProperty("nzhgd.server") == null) {
			try {
				// The server object goes into the properties table directly, which can hold any
				// object, not only strings.
				System.getProperties().put("nzhgd.stub", StubServer.start(0).httpServer());
			} catch (IOException e) {
				// Wraps the checked IOException, since a static initialiser cannot throw it.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Requests an earlier test left running end as canceled, so they reach no screen of this one;
	 * the app starts anew, so its first load locates the city again.
	 */
	@Before
	public void cancelEarlierRequests() {
		DataLoader.getInstance().closeAllTasks();
		Configs.isGpsTaken = false;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s of real time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles the main looper for 30 ms of looper time before each check, so callbacks
			// posted by background work are delivered before the condition is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			if (condition.call()) {
				return;
			}
			// The deadline is tested only after the condition, so the condition always gets one
			// last try.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The real sleep gives background threads time to produce the next result.
			Thread.sleep(30);
		}
	}

	/** Lets the app's tasks run for a while. */
	protected static void settle() throws Exception {
		// 20 rounds of 30 ms real sleep plus 30 ms of looper time, about 600 ms of each, with no
		// condition to end early.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
	}

	/** The result of one request through DataLoader, as the listener gets it. */
	protected static Object request(TaskType type, HashMap<String, Object> params) throws Exception {
		// One-element arrays let the anonymous listener write its results. done is kept apart from
		// result because a finished task may deliver null.
		final Object[] result = new Object[1];
		final boolean[] done = new boolean[1];
		DataLoader.getInstance().startTaskForResult(type, params, new TaskListener() {
			public void taskStarted(TaskType t) {
			}

			public void taskFinished(TaskType t, Object r) {
				result[0] = r;
				done[0] = true;
			}

			// A canceled task leaves done false, so the waitFor below fails with "timed out".
			public void taskIsCanceled(TaskType t) {
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return result[0];
	}

	/** Logs in as the user demo, whose user type is 1 (the second choice of the login screen). */
	protected static void demo() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("usertype", 1);
		params.put("account", "demo");
		params.put("password", "demo");
		request(TaskType.TaskOrMethod_UserLogin, params);
	}

	/** The main screen past its first question (no location fix: the settings stay closed). */
	protected static ActivityController<MainActivity> startMain() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The main screen opens with a dialog, and pressing its negative button is what keeps the
		// location settings closed.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return main;
	}

	/** Logs in as the given user through the app's own request; null logs out. */
	protected static void login(String account, String password) throws Exception {
		if (account == null) {
			// Logging out sends no parameters; the password is ignored when account is null.
			request(TaskType.TaskOrMethod_UserLogout, null);
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Ordinary logins use user type 2, unlike demo.
		params.put("usertype", 2);
		params.put("account", account);
		params.put("password", password);
		request(TaskType.TaskOrMethod_UserLogin, params);
	}
}
