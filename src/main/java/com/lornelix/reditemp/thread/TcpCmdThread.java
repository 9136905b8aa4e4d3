/*
 * Sends one command over a fresh TCP connection on the configured port and delivers the first
 * reply chunk to a Handler. run() turns each command byte into one char and writes the chars as
 * ISO-8859-1, so the bytes go out unchanged. It then reads once, up to 1024 chars, and posts them
 * as a byte array with msgWhat and the command code in arg1. If connecting or reading fails, the
 * error is only printed and no message is posted. The socket is closed in every case.
 */
package com.lornelix.reditemp.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornelix.android.util.DataUtil;
import com.lornelix.reditemp.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class TcpCmdThread extends Thread {
	private static final String TAG = TcpCmdThread.class.getSimpleName();
	private static final int PORT = AppConfig.SOCKET_TCP_PORT;

	private Handler mHandler;
	private int mMsgWhat = 0;
	private String mIpStr;
	private byte[] mCmdByte;
	private int mCmd;

	public TcpCmdThread(String ip, int cmd, byte[] cmdByte, Handler handler,
			int msgWhat) {
		mHandler = handler;
		mIpStr = ip;
		mMsgWhat = msgWhat;
		mCmdByte = cmdByte;
		mCmd = cmd;
	}

	@Override
	public void run() {
		char[] buffer = new char[1024];
		int num = 0;
		char cmd[] = new char[mCmdByte.length];
		for (int i = 0; i < mCmdByte.length; i++) {
			// Masking with 0xff maps signed bytes to chars 0 to 255: (byte)0xA5, which is -91,
			// becomes char 0xA5. ISO-8859-1 then writes that back as the single byte 0xA5.
			cmd[i] = (char) (mCmdByte[i] & 0xff);
		}
		String tmpStr = DataUtil.bytesToHexString(mCmdByte);
		Log.d(TAG, "Send CMD:[" + tmpStr + "]" + " to IP" + mIpStr);

		Socket tmpSocket = null;
		try {
			tmpSocket = new Socket(mIpStr, PORT);
			// A reply slower than 60 seconds throws SocketTimeoutException, which the IOException
			// branch catches, so no message is posted.
			tmpSocket.setSoTimeout(60000);

			BufferedReader in = new BufferedReader(new InputStreamReader(
					tmpSocket.getInputStream(), "ISO-8859-1"));

			PrintWriter out = new PrintWriter(new OutputStreamWriter(tmpSocket.getOutputStream(), "ISO-8859-1"));
			out.print(cmd);
			out.flush();
			// A single read only, so a reply split across several packets delivers just its first
			// part.
			num = in.read(buffer);
			if (num > 0) {

				byte[] dst = new byte[num];
				for (int i = 0; i < dst.length; i++) {
					// Reverses the byte-to-char mapping; each char read as ISO-8859-1 is at most
					// 0xFF, so the cast loses nothing.
					dst[i] = (byte) buffer[i];
				}
				Message msg = Message.obtain();
				msg.what = mMsgWhat;
				msg.obj = dst;
				msg.arg1 = mCmd;
				mHandler.sendMessage(msg);

				tmpStr = DataUtil.bytesToHexString(dst);
				Log.d(TAG, "cmd=" + mCmd + ",LEN=" + num + ",DATA:" + tmpStr);

			} 

		} catch (UnknownHostException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();			
			
		} finally {
			if (tmpSocket != null) {
				try {
					tmpSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}
	}
}
