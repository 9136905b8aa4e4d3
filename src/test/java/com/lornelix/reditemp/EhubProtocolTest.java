/*
 * Tests the eHub frame protocol as plain code. The Cmd beans serialise into frames and the Rev
 * beans parse and check replies. AntDataMager finds whole frames in bytes or HTTP text that arrive
 * in pieces and hands each parsed bean to its listener. TcpCmdThread sends a command to a local
 * EhubDevice and posts the reply to a Handler. The frame and value helpers build well-formed
 * replies, which the tests then cut up or corrupt.
 */
package com.lornelix.reditemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lornelix.android.util.DataUtil;
import com.lornelix.host.EhubDevice;
import com.lornelix.host.Phone;
import com.lornelix.reditemp.bean.*;
import com.lornelix.reditemp.thread.TcpCmdThread;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The eHub frame protocol as a library: beans, AntDataMager, the HTTP form and TcpCmdThread. */
@RunWith(RobolectricTestRunner.class)
public class EhubProtocolTest {
	/** A frame as the eHub sends it: head, command, length low byte first, payload, checksum 0 (the sum's top byte). */
	private static byte[] frame(int cmd, String payload) {
		byte[] p = payload.getBytes(StandardCharsets.ISO_8859_1);
		// Eight bytes of overhead: a four-byte head, the command, two length bytes and a trailing
		// checksum. The length counts the whole frame; for a payload of "\1" it is 9, written as
		// 09 00.
		byte[] f = new byte[p.length + 8];
		System.arraycopy(new byte[] {0x5a, 0x5a, (byte) 0xa5, (byte) 0xa5}, 0, f, 0, 4);
		f[4] = (byte) cmd;
		f[5] = (byte) f.length;
		f[6] = (byte) (f.length >> 8);
		System.arraycopy(p, 0, f, 7, p.length);
		return f;
	}

	/** Payload of a value frame: kind at 3, value bytes 6-10, device number at 12-13. */
	private static String value(int kind, int b6, int b7, int b8, int b9, int b10, int device) {
		// Returns 15 chars. The device number is big-endian at 12-13, so 0x0102 becomes chars 1
		// and 2, which is read back as 258.
		return new String(new char[] {0x11, 'N', 0, (char) kind, 0xff, 0, (char) b6, (char) b7, (char) b8, (char) b9,
				(char) b10, 0, (char) (device >> 8), (char) (device & 0xff), 0x19});
	}

	private static String hex(byte[] b) {
		// Removes the spaces, so frames compare as compact uppercase hex such as 5A5AA5A508080000.
		return DataUtil.bytesToHexString(b).replace(" ", "");
	}

	private static byte[] join(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void cmdBeansFrameTheirCommand() {
		CmdServerInfo server = new CmdServerInfo();
		server.setIpStr("h");
		server.setPort("81");
		CmdRouterInfo router = new CmdRouterInfo();
		router.setSsid("ab");
		router.setEncryType((byte) 4);
		router.setEncryAlgo((byte) 5);
		// Commands 01 to 08. Beans without fields give 8-byte frames. The router payload is ssid,
		// type and algorithm, each followed by a comma, then the password.
		Object[][] table = {{new CmdRspAntData(), "5A5AA5A501080000"}, {server, "5A5AA5A5020C00682C383100"},
				{router, "5A5AA5A503100061622C042C052C0000"}, {new CmdSetFinish(), "5A5AA5A504080000"},
				{new CmdGetServerInfo(), "5A5AA5A505080000"}, {new CmdGetRouterInfo(), "5A5AA5A506080000"},
				{new CmdGetEhubInfo(), "5A5AA5A507080000"}, {new CmdGetEhubId(), "5A5AA5A508080000"}};
		for (Object[] row : table) {
			assertEquals(row[1], hex(((CmdBaseBean) row[0]).toByte()));
		}
		// A 300-char ssid pushes the length past one byte: 300 + 3 separators + 2 field bytes +
		// "pw" makes 307, plus 8 gives 315 = 0x013B, stored low byte first as 3B01.
		router.setSsid("x".repeat(300));
		router.setPwd("pw");
		byte[] longFrame = router.toByte();
		assertEquals(315, longFrame.length);
		assertEquals("3B01", hex(Arrays.copyOfRange(longFrame, 5, 7)));
	}

	@Test
	public void revBeansParseTheirReplies() {
		RevGetRouterId id = new RevGetRouterId();
		// The two raw id bytes come back as the hex text ACCF.
		assertTrue(id.parse(frame(0x88, "\u00ac\u00cf")));
		assertEquals("ACCF", id.getRouterId());
		RevGetEhubInfo info = new RevGetEhubInfo();
		// 'P' is char 80 and is read as power 80; the rest is split at V into the software and
		// device versions.
		assertTrue(info.parse(frame(0x87, "P,1.2V3.0")));
		assertEquals(80, info.getPower());
		assertEquals("1.2", info.getSoftVersion());
		assertEquals("3.0", info.getDevVersion());
		RevGetRouterInfo router = new RevGetRouterInfo();
		// The \4 and \5 are raw bytes read as the encryption type and algorithm, not digits.
		assertTrue(router.parse(frame(0x86, "ab,\4,\5,pw")));
		assertEquals("ab", router.getSsid());
		assertEquals("pw", router.getPassword());
		assertEquals(4, router.getEncryType());
		assertEquals(5, router.getEncryAlgo());
		RevGetServerInfo server = new RevGetServerInfo();
		assertTrue(server.parse(frame(0x85, "h,81")));
		assertEquals("h", server.getIpStr());
		assertEquals("81", server.getPortStr());
		RevServerInfoAck ack = new RevServerInfoAck();
		// Byte 1 means success and 0 means failure; parsing again on the same bean overwrites the
		// previous result.
		assertTrue(ack.parse(frame(0x82, "\1")));
		assertTrue(ack.isSuccess());
		assertTrue(ack.parse(frame(0x82, "\0")));
		assertFalse(ack.isSuccess());
	}

	@Test
	public void revBeansRejectShortOrForeignFrames() {
		// Rejected in turn: missing payload, missing fields, a frame for another command (0x83
		// given to the 0x84 ack), a non-zero checksum, a broken head, 7 bytes (shorter than the
		// 8-byte minimum) and null.
		assertFalse(new RevGetRouterId().parse(frame(0x88, "")));
		assertFalse(new RevGetEhubInfo().parse(frame(0x87, "P,1V")));
		assertFalse(new RevGetRouterInfo().parse(frame(0x86, "a,,,")));
		assertFalse(new RevGetServerInfo().parse(frame(0x85, "h,")));
		assertFalse(new RevRouterInfoAck().parse(frame(0x83, "")));
		assertFalse(new RevSetFinishAck().parse(frame(0x83, "\1")));
		byte[] bad = frame(0x84, "\1");
		bad[bad.length - 1] = 1;
		assertFalse(new RevSetFinishAck().parse(bad));
		bad = frame(0x84, "\1");
		bad[3] = 0x5a;
		assertFalse(new RevSetFinishAck().parse(bad));
		assertFalse(new RevSetFinishAck().parse(new byte[7]));
		assertFalse(new RevSetFinishAck().parse(null));
	}

	@Test
	public void antDataReadsTemperaturesAndBattery() {
		RevAntData d = new RevAntData();
		// 25.00 at 9-10; maximum 0xFFF = -0.1; minimum 0x0FF = 25.5
		assertTrue(d.parse(frame(0x81, value(0x01, 0xff, 0x0f, 0xff, 0xc4, 0x09, 2))));
		assertEquals(0, d.getValueType());
		assertEquals(2, d.getDeviceNum());
		assertEquals(25.0, d.getTempValue(), 1e-9);
		assertEquals(-0.1, d.getMaxTempValue(), 1e-9);
		assertEquals(25.5, d.getMinTempValue(), 1e-9);
		// 0xFF9C read as signed 16-bit is -100 hundredths, which gives -1.00.
		assertTrue(d.parse(frame(0x81, value(0x01, 0, 0, 0, 0x9c, 0xff, 0x0102))));
		assertEquals(-1.0, d.getTempValue(), 1e-9);
		assertEquals(258, d.getDeviceNum());
		// Each row is {byte 10, byte 9, percent}. Kind 0x52 gives value type 1, a battery reading:
		// raw 0x0280 reads as 55, 0x0300 as 100 and 0x0200 as 1.
		int[][] volts = {{0x02, 0x80, 55}, {0x03, 0, 100}, {0x02, 0, 1}};
		for (int[] v : volts) {
			assertTrue(d.parse(frame(0x81, value(0x52, 0, 0, 0, v[1], v[0], 1))));
			assertEquals(1, d.getValueType());
			assertEquals(v[2], d.getPower());
		}
		// Kind 0x02 is refused, and so is a payload whose first char is 0x12 instead of 0x11.
		assertFalse(d.parse(frame(0x81, value(0x02, 0, 0, 0, 0, 0, 1))));
		assertFalse(d.parse(frame(0x81, "\u0012" + value(0x01, 0, 0, 0, 0, 0, 1).substring(1))));
	}

	@Test
	public void antDataMagerFindsFramesAcrossReads() {
		List<CmdBaseBean> got = new ArrayList<>();
		AntDataMager m = new AntDataMager();
		// The listener is called once for each complete, valid frame, in stream order.
		m.setAntDataObjListener(got::add);
		String ssid = "x".repeat(300);
		byte[] router = frame(0x86, ssid + ",\1,\1,pw");
		byte[] bad = frame(0x84, "\1");
		bad[bad.length - 1] = 9;
		// The leading junk is skipped. The router frame is 315 bytes, so its first 100 bytes leave
		// the manager waiting with nothing delivered.
		m.addData(join("junk".getBytes(), Arrays.copyOf(router, 100)));
		assertTrue(got.isEmpty());
		// The rest completes the router frame, and the ack frame that follows is delivered in the
		// same call.
		m.addData(join(Arrays.copyOfRange(router, 100, router.length), frame(0x82, "\1")));
		// The frame with checksum 9 is dropped, but the frame right after it is still found, which
		// makes three beans in all.
		m.addData(join(bad, frame(0x88, "\u00ac")));
		assertEquals(3, got.size());
		assertEquals(ssid, ((RevGetRouterInfo) got.get(0)).getSsid());
		assertTrue(((RevServerInfoAck) got.get(1)).isSuccess());
		assertEquals("AC", ((RevGetRouterId) got.get(2)).getRouterId());
	}

	@Test
	public void httpFormCarriesTheFrameAsJson() {
		String body = "{\"_sEHubId\":\"ACCF\",\"_sRawDat\":\"5A5AA5A508080000\"}";
		// Wraps the frame hex and the given eHub id in a JSON body under a PUT request;
		// Content-Length has no space after its colon.
		String put = new CmdGetEhubId().toHttpOutputStr("ACCF");
		assertTrue(put.startsWith("Put /RtesSvr/api/Values/6 HTTP/1.1\r\n"));
		assertTrue(put.endsWith("\r\nContent-Type: application/json\r\nContent-Length:" + body.length() + "\r\n\r\n" + body));
		// This bean produces an HTTP response instead of a request.
		assertTrue(new CmdRspAntData().toHttpOutputStr("ACCF").startsWith("HTTP/1.1 200 OK\r\n"));

		List<CmdBaseBean> got = new ArrayList<>();
		List<String> http = new ArrayList<>();
		AntDataMager m = new AntDataMager();
		m.setAntDataObjListener(got::add);
		String in = "Put /x HTTP/1.1\r\n\r\n{\"_sEHubId\":\"ACCF23000001\",\"_sRawDat\":\"" + hex(frame(0x88, "\u00ac")) + "\"}";
		// The first 30 chars hold no complete JSON object, so the call returns null and neither
		// callback runs. The second call returns the consumed object, and the http callback
		// receives the whole request text once.
		assertNull(m.addReceiveStr(in.substring(0, 30), http::add));
		assertEquals(in.substring(in.indexOf('{')), m.addReceiveStr(in.substring(30), http::add));
		assertEquals(List.of(in), http);
		assertEquals("ACCF23000001", m.getEhubId());
		assertEquals("AC", ((RevGetRouterId) got.get(0)).getRouterId());
		// the next object right after a consumed one starts the text
		String next = "{\"_sEHubId\":\"ACCF23000002\",\"_sRawDat\":\"" + hex(frame(0x88, "\u00ad")) + "\"}";
		// A bare object with a null http callback is still parsed, and it replaces the stored eHub
		// id.
		assertEquals(next, m.addReceiveStr(next, null));
		assertEquals("ACCF23000002", m.getEhubId());
		assertEquals("AD", ((RevGetRouterId) got.get(1)).getRouterId());
	}

	@Test
	public void tcpCmdThreadHandsTheReplyToItsHandler() throws Exception {
		// Runs a local eHub that answers TCP commands; the battery level set here comes back in
		// the info reply.
		EhubDevice device = new EhubDevice();
		device.setBatteryPercent(64);
		device.start();
		try {
			List<Message> got = new ArrayList<>();
			// Message.obtain(msg) copies the message because the looper recycles the original
			// after handleMessage returns.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					got.add(Message.obtain(msg));
				}
			};
			// The last argument, 5, comes back as the message's what, and arg1 carries the
			// command.
			new TcpCmdThread("127.0.0.1", CmdGetEhubInfo.CMD, new CmdGetEhubInfo().toByte(), handler, 5).start();
			assertTrue(Phone.idleUntil(() -> !got.isEmpty(), 5000));
			assertEquals(5, got.get(0).what);
			assertEquals(CmdGetEhubInfo.CMD, got.get(0).arg1);
			RevGetEhubInfo info = new RevGetEhubInfo();
			// obj holds the raw reply bytes, which parse as a normal info frame.
			assertTrue(info.parse((byte[]) got.get(0).obj));
			assertEquals(64, info.getPower());
		} finally {
			// Stops the device in finally so its socket is released even when an assertion fails.
			device.stop();
		}
	}
}
