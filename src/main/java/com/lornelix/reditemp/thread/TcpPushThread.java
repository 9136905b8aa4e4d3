/*
 * Keeps a long-lived TCP connection to the gateway address held by the app, forwards each received
 * chunk to a Handler, and reconnects for as long as life is true. setLife(true) has to be called
 * before start(), because run() exits at once while life is false. Setting life to false ends the
 * loop once the current connection closes or the next chunk arrives. Outgoing commands use the
 * current socket through addCmd, and each send runs on its own short-lived thread.
 */
package com.lornelix.reditemp.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornelix.android.util.DataUtil;
import com.lornelix.reditemp.AppConfig;
import com.lornelix.reditemp.RediApp;
import com.lornelix.reditemp.bean.CmdBaseBean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class TcpPushThread extends Thread {
	private static final String TAG = TcpPushThread.class.getSimpleName();
	private static final int PORT = AppConfig.SOCKET_TCP_PORT;

	private Handler mHandler;
	private RediApp mApp;
	private String mIpStr;
	private volatile boolean life = false;
	private int mMsgWhat = 0;
	private ArrayList<CmdBaseBean> mCmdList = new ArrayList<CmdBaseBean>();
	/**
	 * Volatile because run() writes it while addCmd and its sender threads read it; it is null
	 * between connections.
	 */
	private volatile Socket mClientSocket = null;

	public TcpPushThread(RediApp app, Handler handler, int msgWhat) {
		mHandler = handler;
		mMsgWhat = msgWhat;
		mApp = app;
	}

	public boolean isLife() {
		return life;
	}

	public void setLife(boolean life) {
		this.life = life;
		Log.d(TAG, "set life " + life);
	}

	/**
	 * Returns 0 while no connection is open.
	 */
	public int getClientPort() {
		if (mClientSocket != null) {
			return mClientSocket.getLocalPort();
		}
		return 0;
	}

	/**
	 * Returns true only if a connection existed at call time. The send happens later on another
	 * thread, so a failed write is just printed. Sends from concurrent calls may reach the socket
	 * in any order.
	 */
	public boolean addCmd(final CmdBaseBean cmd) {
		boolean ok = false;
		if (cmd != null && mClientSocket != null) {
			ok = true;
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Checked again because run() may have closed and cleared the socket after
						// addCmd returned.
						if (mClientSocket != null) {
							sendCmd(mClientSocket, cmd);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start(); 
		}
		return ok;
	}

	private CmdBaseBean getCmd() {
		CmdBaseBean cmd = null;
		synchronized (mCmdList) {
			if (mCmdList.size() > 0) {
				cmd = mCmdList.remove(0);
			}
		}
		return cmd;
	}

	private void sendCmd(Socket socket, CmdBaseBean cmd) throws IOException {
		if (socket != null && cmd != null) {
			byte[] cmdByte = cmd.toByte();
			String tmpStr = DataUtil.bytesToHexString(cmdByte);
			Log.d(TAG, "Send cmd :[" + tmpStr + "]");

			// Writes the raw bytes of cmd.toByte() directly to the socket's output stream.
			DataOutputStream out = new DataOutputStream(
					socket.getOutputStream());
			out.write(cmdByte);
			out.flush();
		}
	}

	public void run() {
		byte[] tmpData = new byte[1024];
		int num = 0;
		String tmpStr = "";
		while (life) {

			mIpStr = mApp.getGetewayIp();
			Log.d(TAG, "start tcp push thread, IP=" + mIpStr);
			if (mIpStr.substring(0, 1).equals("0")) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}

			mClientSocket = null;
			try {
				mClientSocket = new Socket(mIpStr, PORT);
				// If nothing arrives for 60 seconds the read throws. The socket is closed and a
				// new connection is tried after 500 ms.
				mClientSocket.setSoTimeout(60000);
				DataInputStream din = new DataInputStream(
						mClientSocket.getInputStream());

				// read returns -1 when the peer closes the stream, which ends the inner loop and
				// leads to a reconnect.
				while ((num = din.read(tmpData, 0, tmpData.length)) > 0) {
					// A fresh copy is made because tmpData is overwritten by the next read, while
					// the posted message keeps its own bytes.
					byte[] tmpData2 = new byte[num];
					for (int i = 0; i < num; i++) {
						tmpData2[i] = tmpData[i];
					}
					tmpStr = DataUtil.bytesToHexString(tmpData2);
					Log.d(TAG, "LEN=" + num + ",DATA:" + tmpStr);

					// Checked after each chunk, so a stop request drops that chunk instead of
					// delivering it.
					if (life) {
						Message msg = Message.obtain();
						msg.what = mMsgWhat;
						msg.obj = tmpData2;
						mHandler.sendMessage(msg);
					} else {
						break;
					}

					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (mClientSocket != null) {
					try {
						mClientSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mClientSocket = null;
				}
				try {
					// Pauses 500 ms after every disconnect or failure before the outer loop
					// reconnects.
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
