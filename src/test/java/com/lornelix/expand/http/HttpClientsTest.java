/*
 * Runs NetworkDelegate, MockNetwork and HttpUtil against a WebServer started fresh for each test.
 * setUp points the static UrlFactory.PREFIX at that server, so every URL the factory builds
 * reaches it. tearDown closes the server and restores the NetworkDelegate singleton's timeout,
 * because the singleton outlives the test. Asynchronous callbacks from into() append to the shared
 * mGot list. next() waits for the next entry, so results are read in the order they arrive.
 */
package com.lornelix.expand.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lornelix.android.common.ErrorConstants;
import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.expand.mock.MockNetwork;
import com.lornelix.host.Phone;
import com.lornelix.host.WebServer;
import com.lornelix.reditemp.http.UrlFactory;
import com.lornelix.reditemp.http.response.GetAntDataRsp;
import com.lornelix.reditemp.http.response.UserLoginRsp;
import com.lornelix.versioncheck.util.HttpUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NetworkDelegate, MockNetwork and versioncheck's HttpUtil against the web server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {
	/**
	 * Raw frame data that put() uploads and that the later GET must echo back in its devicedata
	 * field.
	 */
	private static final String HEX = "5A5AA5A5810900070F";
	/**
	 * Both values contain characters that need URL encoding (+, @, &, =, space and %), so the same
	 * map serves the encoding check and the login body.
	 */
	private static final Map<String, String> FORM = Map.of("email", "a+b@x.com", "password", "p&q=1 %");
	/**
	 * Results and error codes in arrival order; every callback made by into() writes here.
	 */
	private final List<Object> mGot = new ArrayList<>();
	private WebServer mServer;

	@Before
	public void setUp() throws IOException {
		// Port 0 instead of a fixed port; the actual port and prefix are read back through getPort
		// and getPrefix.
		mServer = new WebServer(0);
		// PREFIX is static, so every URL that UrlFactory builds after this line targets this
		// test's server.
		UrlFactory.PREFIX = mServer.getPrefix();
	}

	@After
	public void tearDown() {
		mServer.close();
		// The 300 ms timeout set in the delegate test would otherwise stay on the shared singleton
		// for the tests that follow.
		NetworkDelegate.getInstance().setTimeout(10000);
	}

	/** Records each result (only if it came on the main thread) or error code. */
	private <T> IHttpCallback<T> into() {
		return new IHttpCallback<T>() {
			public void callback(T result) {
				// A result delivered off the main thread is stored as the text "off main", so any
				// equality check on it fails; this is how the delivery thread gets tested.
				mGot.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off main");
			}

			public void error(int code, String message) {
				// Codes are boxed as Integer, so assertEquals against an int code or getCode()
				// compares them as values.
				mGot.add(code);
			}
		};
	}

	/** Uploads one frame as a form PUT. */
	private String put(String ehub) {
		return HttpUtil.sendByPut("http://127.0.0.1:" + mServer.getPort() + "/RtesSvr/api/Values/6", new ArrayList<>(
				Arrays.asList(new BasicNameValuePair("_sEHubId", ehub), new BasicNameValuePair("_sRawDat", HEX))));
	}

	private Object next() {
		// Records the size before waiting, so the entry returned is the first one added after the
		// call; it fails if none arrives within 5000 ms.
		int n = mGot.size();
		assertTrue(Phone.idleUntil(() -> mGot.size() > n, 5000));
		return mGot.get(n);
	}

	@Test
	public void networkDelegateReportsRefusedUnreadableAndTimedOut() throws IOException {
		NetworkDelegate nd = NetworkDelegate.getInstance();
		// Asking for String[] means the reply can't be read into that type, and the delegate
		// reports NETWORK_INVALID_RESPONSE.
		nd.get(UrlFactory.getAntDateUrl("m", "E1", 5), into(), String[].class);
		assertEquals(ErrorConstants.NETWORK_INVALID_RESPONSE.getCode(), next());
		// An unknown path makes the server answer 404, and the status comes back unchanged as the
		// error code.
		nd.get(UrlFactory.PREFIX + "nothing", into(), String.class);
		assertEquals(404, next());
		// With the server closed the connection is refused, which is reported as
		// NETWORK_UNREACHABLE.
		mServer.close();
		nd.get(UrlFactory.getAntDateUrl("m", "E1", 5), into(), GetAntDataRsp.class);
		assertEquals(ErrorConstants.NETWORK_UNREACHABLE.getCode(), next());

		// The socket listens with a backlog of 1 but never accepts or answers, so the request
		// waits until the 300 ms timeout; a timeout is also reported as NETWORK_UNREACHABLE.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			nd.setTimeout(300);
			nd.get("http://127.0.0.1:" + silent.getLocalPort() + "/", into(), String.class);
			assertEquals(ErrorConstants.NETWORK_UNREACHABLE.getCode(), next());
		}
	}

	@Test
	public void mockNetworkAnswersFromItsMapAndReportsFailures() {
		MockNetwork mock = MockNetwork.getInstance();
		String json = "{\"retCode\":\"0\",\"useid\":7}";
		// Replies are keyed by path. Results are read with mGot.get and no wait, so these calls
		// must deliver their callback before they return.
		mock.setResponseMap(Map.of("/ehub/rest/v1/admin/login", Arrays.asList(json)));
		mock.post(UrlFactory.getUserLoginUrl(), FORM, false, into(), UserLoginRsp.class);
		assertEquals(7, ((UserLoginRsp) mGot.get(0)).getUseid());
		// The query string doesn't stop the path from matching, and asking for String returns the
		// stored body unparsed.
		mock.get(UrlFactory.getUserLoginUrl() + "?a=1", into(), String.class);
		assertEquals(json, mGot.get(1));
		// The register path has no entry in the map, which is reported as
		// NETWORK_INVALID_RESPONSE.
		mock.get(UrlFactory.getUserRegisterUrl(), into(), UserLoginRsp.class);
		assertEquals(ErrorConstants.NETWORK_INVALID_RESPONSE.getCode(), mGot.get(2));
	}

	@Test
	public void paramBuilderEncodesCredentials() {
		// Expected encoding: + becomes %2B, @ becomes %40, & becomes %26, = becomes %3D, a space
		// becomes + and % becomes %25; the builder adds deviceId=123 without being asked.
		assertEquals("email=a%2Bb%40x.com&password=p%26q%3D1+%25&deviceId=123",
				new UrlFactory.ParamBuilder().email(FORM.get("email")).password(FORM.get("password")).toString());
	}

	@Test
	public void httpUtilGetPostAndPut() {
		assertEquals("{}", put("E2"));
		assertTrue(HttpUtil.sendByGet(UrlFactory.getAntDateUrl("m", "E2", 1)).contains("\"devicedata\":\"" + HEX));
		String form = "email=u%40x.com&password=pw";
		// Logging in before registering gives retCode 1; after the register call with the same
		// form, the same login gives 0.
		assertEquals("{\"retCode\":\"1\"}", HttpUtil.sendByPost(UrlFactory.getUserLoginUrl(), form));
		HttpUtil.sendByPost(UrlFactory.getUserRegisterUrl(), form);
		assertEquals("{\"retCode\":\"0\"}", HttpUtil.sendByPost(UrlFactory.getUserLoginUrl(), form));
		mServer.close();
		// With the server closed, sendByGet returns an empty string instead of throwing.
		assertEquals("", HttpUtil.sendByGet(UrlFactory.getAntDateUrl("m", "E2", 1)));
	}
}
