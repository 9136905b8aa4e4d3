/*
 * Stand-in for the eHub device: a TCP server on 127.0.0.1:8899 speaking the eHub frame protocol (head 5A 5A A5 A5,
 * command, frame length low byte first, payload, checksum). It answers the app's commands from the state it holds,
 * pushes temperature and battery-voltage frames (0x81) for the stoves it is given to every connected client at its
 * own period, and uploads each pushed frame to a web server as an HTTP request when an upload address is set.
 * Frames are built and read by this file's own code, not by the app's beans.
 */
package com.lornelix.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EhubDevice {
	public static final int PORT = 8899;
	private static final byte[] HEAD = {0x5a, 0x5a, (byte) 0xa5, (byte) 0xa5};

	private final byte[] mId = {(byte) 0xac, (byte) 0xcf, 0x23, 0x00, 0x00, 0x01};
	private final String mSoftVersion = "1.2";
	private final String mDevVersion = "3.0";
	private int mBatteryPercent = 80;
	private String mRouterSsid = "";
	private byte mRouterType = 1;
	private byte mRouterAlgo = 1;
	private String mRouterPwd = "";
	private String mServerIp = "";
	private String mServerPort = "";
	private boolean mRefuseSettings;
	private final Map<Integer, Double> mStoves = new TreeMap<>();
	private final Map<Integer, Double> mVolts = new TreeMap<>();
	private long mPushPeriodMs = 1000;
	private String mUploadHost;
	private int mUploadPort;

	private ServerSocket mServer;
	private Thread mAcceptThread;
	private Thread mPushThread;
	private final List<Socket> mClients = new CopyOnWriteArrayList<>();

	/** Runs the device alone; each argument "deviceNum:celsius" adds a stove whose temperature it pushes. */
	public static void main(String[] args) throws IOException {
		EhubDevice device = new EhubDevice();
		for (String arg : args) {
			String[] pair = arg.split(":");
			device.setStove(Integer.parseInt(pair[0]), Double.parseDouble(pair[1]));
		}
		device.start();
	}

	public void start() throws IOException {
		mServer = new ServerSocket();
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress("127.0.0.1", PORT));
		mAcceptThread = new Thread(this::acceptLoop, "ehub-accept");
		mPushThread = new Thread(this::pushLoop, "ehub-push");
		mAcceptThread.start();
		mPushThread.start();
	}

	/** Closes the port and every connection and ends the device's threads. */
	public void stop() throws IOException, InterruptedException {
		mServer.close();
		mAcceptThread.join();
		mPushThread.interrupt();
		mPushThread.join();
		for (Socket s : mClients) {
			s.close();
		}
	}

	/** The id as the app shows it: upper-case hex of the id bytes. */
	public String getIdHex() {
		return hex(mId);
	}

	public synchronized void setStove(int deviceNum, double celsius) {
		mStoves.put(deviceNum, celsius);
	}

	public synchronized void setBatteryVoltage(int deviceNum, double volts) {
		mVolts.put(deviceNum, volts);
	}

	/** The stove falls silent: no more frames for it. */
	public synchronized void removeStove(int deviceNum) {
		mStoves.remove(deviceNum);
		mVolts.remove(deviceNum);
	}

	public synchronized void setBatteryPercent(int percent) {
		mBatteryPercent = percent;
	}

	public synchronized void setRouter(String ssid, byte type, byte algo, String pwd) {
		mRouterSsid = ssid;
		mRouterType = type;
		mRouterAlgo = algo;
		mRouterPwd = pwd;
	}

	public synchronized String getRouterSsid() {
		return mRouterSsid;
	}

	public synchronized String getRouterPwd() {
		return mRouterPwd;
	}

	public synchronized String getServerIp() {
		return mServerIp;
	}

	public synchronized String getServerPort() {
		return mServerPort;
	}

	/** When true, set-server, set-router and finish are refused: the ack carries 0x00 and nothing is kept. */
	public synchronized void setRefuseSettings(boolean refuse) {
		mRefuseSettings = refuse;
	}

	public synchronized void setPushPeriod(long ms) {
		mPushPeriodMs = ms;
	}

	/** Where each pushed frame is uploaded; a null host turns uploading off. */
	public synchronized void setUploadServer(String host, int port) {
		mUploadHost = host;
		mUploadPort = port;
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket socket = mServer.accept();
				mClients.add(socket);
				new Thread(() -> serve(socket), "ehub-client").start();
			}
		} catch (IOException e) {
			// stop() closed the server socket
		}
	}

	private void serve(Socket socket) {
		byte[] pending = new byte[0];
		byte[] chunk = new byte[1024];
		try {
			InputStream in = socket.getInputStream();
			int n;
			while ((n = in.read(chunk)) > 0) {
				byte[] data = Arrays.copyOf(pending, pending.length + n);
				System.arraycopy(chunk, 0, data, pending.length, n);
				pending = answerFrames(data, socket);
			}
		} catch (IOException e) {
			// the app or stop() closed the connection
		}
		mClients.remove(socket);
	}

	/** Answers every whole frame in data (skipping bytes that start none) and returns an unfinished frame's bytes. */
	private byte[] answerFrames(byte[] data, Socket socket) throws IOException {
		int i = 0;
		while (data.length - i >= 8) {
			int len = (data[i + 5] & 0xff) | (data[i + 6] & 0xff) << 8;
			if (!Arrays.equals(HEAD, Arrays.copyOfRange(data, i, i + 4)) || len < 8) {
				i++;
				continue;
			}
			if (data.length - i < len) {
				break;
			}
			byte[] frame = Arrays.copyOfRange(data, i, i + len);
			if (checksum(frame) != frame[len - 1]) {
				i++;
				continue;
			}
			byte[] reply = answer(frame[4], Arrays.copyOfRange(frame, 7, len - 1));
			if (reply != null) {
				send(socket, reply);
			}
			i += len;
		}
		return Arrays.copyOfRange(data, i, data.length);
	}

	private synchronized byte[] answer(byte cmd, byte[] p) {
		switch (cmd) {
		case 0x08:
			return frame(0x88, mId);
		case 0x07:
			return frame(0x87, (((char) mBatteryPercent) + "," + mSoftVersion + "V" + mDevVersion)
					.getBytes(StandardCharsets.ISO_8859_1));
		case 0x06:
			return frame(0x86, routerPayload());
		case 0x05:
			return frame(0x85, utf8(mServerIp + "," + mServerPort));
		case 0x02:
			if (!mRefuseSettings) {
				String s = new String(p, StandardCharsets.UTF_8);
				mServerIp = s.substring(0, s.indexOf(','));
				mServerPort = s.substring(s.indexOf(',') + 1);
			}
			return ack(0x82);
		case 0x03:
			if (!mRefuseSettings) {
				// ssid , type byte , algo byte , pwd; an empty text field comes as a single 0x00
				int c = new String(p, StandardCharsets.ISO_8859_1).indexOf(',');
				mRouterSsid = new String(p, 0, c, StandardCharsets.UTF_8).replace("\0", "");
				mRouterType = p[c + 1];
				mRouterAlgo = p[c + 3];
				mRouterPwd = new String(p, c + 5, p.length - c - 5, StandardCharsets.UTF_8).replace("\0", "");
			}
			return ack(0x83);
		case 0x04:
			return ack(0x84);
		default:
			// 0x01, the app's answer to pushed data, and unknown commands get no reply
			return null;
		}
	}

	private byte[] ack(int cmd) {
		return frame(cmd, new byte[] {(byte) (mRefuseSettings ? 0x00 : 0x01)});
	}

	private byte[] routerPayload() {
		byte[] ssid = utf8(mRouterSsid);
		byte[] pwd = utf8(mRouterPwd);
		byte[] p = Arrays.copyOf(ssid, ssid.length + 5 + pwd.length);
		int i = ssid.length;
		p[i] = ',';
		p[i + 1] = mRouterType;
		p[i + 2] = ',';
		p[i + 3] = mRouterAlgo;
		p[i + 4] = ',';
		System.arraycopy(pwd, 0, p, i + 5, pwd.length);
		return p;
	}

	private void pushLoop() {
		while (true) {
			List<byte[]> frames = new ArrayList<>();
			long period;
			synchronized (this) {
				period = mPushPeriodMs;
				mStoves.forEach((num, celsius) -> frames.add(temperatureFrame(num, celsius)));
				mVolts.forEach((num, volts) -> frames.add(voltageFrame(num, volts)));
			}
			for (byte[] frame : frames) {
				for (Socket socket : mClients) {
					send(socket, frame);
				}
				upload(frame);
			}
			// its own info frame (battery percent) goes up with each round too
			upload(answer((byte) 0x07, null));
			try {
				Thread.sleep(period);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Payload of a value frame: 0x11 'N', value kind at 3-4, the value at 6-10, device number at 12-13, 0x19. */
	private static byte[] valuePayload(int deviceNum, int kind) {
		byte[] p = new byte[15];
		p[0] = 0x11;
		p[1] = 'N';
		p[3] = (byte) kind;
		p[4] = (byte) 0xff;
		p[12] = (byte) (deviceNum >> 8);
		p[13] = (byte) deviceNum;
		p[14] = 0x19;
		return p;
	}

	/** Current temperature in hundredths at 9-10 (low byte first); minimum and maximum as 12-bit tenths at 6-8. */
	private static byte[] temperatureFrame(int deviceNum, double celsius) {
		byte[] p = valuePayload(deviceNum, 0x01);
		int hundredths = (int) Math.round(celsius * 100);
		int tenths = (int) Math.round(celsius * 10) & 0xfff;
		p[6] = (byte) tenths;
		p[7] = (byte) ((tenths >> 8) << 4 | (tenths & 0x0f));
		p[8] = (byte) (tenths >> 4);
		p[9] = (byte) hundredths;
		p[10] = (byte) (hundredths >> 8);
		return frame(0x81, p);
	}

	/** Battery voltage: whole volts in the low nibble of 10, 256ths of a volt at 9. */
	private static byte[] voltageFrame(int deviceNum, double volts) {
		byte[] p = valuePayload(deviceNum, 0x52);
		int whole = (int) volts;
		p[9] = (byte) Math.min(255, Math.round((volts - whole) * 256));
		p[10] = (byte) (whole & 0x0f);
		return frame(0x81, p);
	}

	private static byte[] frame(int cmd, byte[] payload) {
		int len = payload.length + 8;
		byte[] f = new byte[len];
		System.arraycopy(HEAD, 0, f, 0, HEAD.length);
		f[4] = (byte) cmd;
		f[5] = (byte) len;
		f[6] = (byte) (len >> 8);
		System.arraycopy(payload, 0, f, 7, payload.length);
		f[len - 1] = checksum(f);
		return f;
	}

	/** The top byte of the 32-bit sum of every byte but the last, each taken as 0..255. */
	private static byte checksum(byte[] f) {
		int sum = 0;
		for (int i = 0; i < f.length - 1; i++) {
			sum += f[i] & 0xff;
		}
		return (byte) (sum >>> 24);
	}

	private void send(Socket socket, byte[] data) {
		try {
			synchronized (socket) {
				socket.getOutputStream().write(data);
			}
		} catch (IOException e) {
			mClients.remove(socket);
		}
	}

	private void upload(byte[] frame) {
		String host;
		int port;
		synchronized (this) {
			host = mUploadHost;
			port = mUploadPort;
		}
		if (host == null) {
			return;
		}
		String body = "{\"_sEHubId\":\"" + getIdHex() + "\",\"_sRawDat\":\"" + hex(frame) + "\"}";
		String request = "Put /RtesSvr/api/Values/6 HTTP/1.1\r\nHost: " + host + ":" + port
				+ "\r\nConnection: close\r\nContent-Type: application/json\r\nContent-Length: " + body.length()
				+ "\r\n\r\n" + body;
		try (Socket socket = new Socket(host, port)) {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
			socket.getInputStream().readAllBytes();
		} catch (IOException e) {
			// the web server is away or slow: this frame is not uploaded
		}
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}
}
