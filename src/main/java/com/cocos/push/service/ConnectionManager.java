package com.cocos.push.service;

import com.cocos.push.service.broadcast.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The socket to the push server. The connect and the reading run on a socket thread that reports
 * to CCExecute: ExecuteTask(2) connected, (3) connect failed or connection lost, (4, 0, 0, pkg) a
 * package received, (5, 0, 0, pkg) a heartbeat reply.
 *
 * Wire format, both ways, one frame per PushPackage (big-endian, as DataOutputStream writes):
 * int msgId, int seq, int body length in bytes (-1 for a null body), then the body in UTF-8.
 * A reply carries the seq of its request.
 */
public class ConnectionManager {
	private static Socket socket = null;
	private static DataOutputStream out = null;

	public static synchronized void connect(final String host, final int port) {
		disConnectNoRetry();
		final Socket s = new Socket();
		socket = s;
		Logger.d("ConnectionManager.connect " + host + ":" + port);
		new Thread(new Runnable() {
			public void run() {
				readLoop(s, host, port);
			}
		}, "CCConnection").start();
	}

	private static void readLoop(Socket s, String host, int port) {
		DataInputStream in;
		try {
			s.connect(new InetSocketAddress(host, port), 15000);
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			synchronized (ConnectionManager.class) {
				if (socket != s) {
					s.close();
					return;
				}
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			}
		} catch (IOException e) {
			Logger.d("ConnectionManager connect failed " + e);
			if (isCurrent(s)) {
				TaskExecutor.execute(new ExecuteTask(3));
			}
			return;
		}
		TaskExecutor.execute(new ExecuteTask(2));
		try {
			while (true) {
				PushPackage pkg = read(in);
				TaskExecutor.execute(new ExecuteTask(pkg.getMsgId() == 1002 ? 5 : 4, 0, 0, pkg));
			}
		} catch (IOException e) {
			Logger.d("ConnectionManager connection lost " + e);
			if (isCurrent(s)) {
				CCPushService.onSocketDisConnect();
				TaskExecutor.execute(new ExecuteTask(3));
			}
		}
	}

	private static synchronized boolean isCurrent(Socket s) {
		return socket == s;
	}

	/**
	 * Returns false when there is no connection or the write fails.
	 */
	public static synchronized boolean sendMessage(PushPackage pkg) {
		if (out == null || pkg == null) {
			return false;
		}
		try {
			write(out, pkg);
			return true;
		} catch (IOException e) {
			Logger.e("ConnectionManager.sendMessage failed " + e);
			return false;
		}
	}

	/**
	 * Closes the socket; its thread then ends without reporting, so nothing connects again.
	 */
	public static synchronized void disConnectNoRetry() {
		Socket s = socket;
		socket = null;
		out = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void write(DataOutputStream out, PushPackage pkg) throws IOException {
		out.writeInt(pkg.getMsgId());
		out.writeInt(pkg.getSeq());
		if (pkg.getDataInfo() == null) {
			out.writeInt(-1);
		} else {
			byte[] body = pkg.getDataInfo().getBytes("UTF-8");
			out.writeInt(body.length);
			out.write(body);
		}
		out.flush();
	}

	public static PushPackage read(DataInputStream in) throws IOException {
		int msgId = in.readInt();
		int seq = in.readInt();
		int length = in.readInt();
		String body = null;
		if (length >= 0) {
			byte[] bytes = new byte[length];
			in.readFully(bytes);
			body = new String(bytes, "UTF-8");
		}
		PushPackage pkg = new PushPackage(msgId, body);
		pkg.setSeq(seq);
		return pkg;
	}
}
