/*
 * Runs a user's login, user-info and logout requests through request and checks DataLoader's
 * single shared login state after each step. A wrong password comes back as an Error and leaves
 * the loader logged out. The right one logs in, and the same session then answers a user-info
 * request, which fails again once logout ends it. System.out is captured around the good login
 * because the request path prints the URL it calls.
 */
package com.lorrazo.NZHGD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorrazo.NZHGD.model.DataLoader;
import com.lorrazo.NZHGD.model.TaskType;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest extends AppTest {

	@Test
	public void loginTokenRoundTrip() throws Exception {
		DataLoader loader = DataLoader.getInstance();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("usertype", 2);
		params.put("account", "test");
		params.put("password", "wrong");
		Object wrong = request(TaskType.TaskOrMethod_UserLogin, params);
		assertTrue(wrong instanceof Error);
		assertFalse(loader.isLogin());

		// The same map is reused, so usertype 2 and account test stay and only the password
		// changes.
		params.put("password", "123456");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The stream flushes on every line, so the log is complete when it is read. The finally
		// restores System.out even if the request throws, so later output is not swallowed.
		System.setOut(new PrintStream(log, true));
		Object user;
		try {
			user = request(TaskType.TaskOrMethod_UserLogin, params);
		} finally {
			System.setOut(out);
		}
		// The log names the request, but not the password.
		assertTrue(log.toString().contains("user/login.do"));
		assertFalse(log.toString().contains("123456"));
		assertTrue(loader.isLogin());
		assertEquals(((JSONObject) user).optString("nikename"), loader.getUserInfo().optString("nikename"));
		// The token the login handed out identifies the user on a login-only request.
		Object info = request(TaskType.TaskOrMethod_UserInfo, null);
		assertEquals(((JSONObject) user).optString("nikename"), ((JSONObject) info).optString("nikename"));

		request(TaskType.TaskOrMethod_UserLogout, null);
		assertFalse(loader.isLogin());
		// After logout a login-only request must fail as an Error, the same way the wrong password
		// did.
		assertTrue(request(TaskType.TaskOrMethod_UserInfo, null) instanceof Error);
	}
}
