/*
 * Process-wide queue that runs PlayCtrlHcAgent requests, each on its own thread, with at most five
 * running at once. push enqueues a request and tries to start one. Each request must call
 * didComplete when it ends, so that its slot is freed and the next queued request starts.
 */
package ipc.android.sdk.impl;

import java.util.ArrayList;

/**
 * PlayCtrlHcAgent 的请求队列：最多同时执行 MAX_RUNNING 个，完成一个再启动下一个
 */
public class FunclibCmrAgent {
	private static final int MAX_RUNNING = 5;
	private static FunclibCmrAgent sInstance = null;

	private ArrayList<PlayCtrlHcAgent> queue = new ArrayList<PlayCtrlHcAgent>();
	private ArrayList<PlayCtrlHcAgent> running = new ArrayList<PlayCtrlHcAgent>();

	public static synchronized FunclibCmrAgent getInstance() {
		if (sInstance == null) {
			sInstance = new FunclibCmrAgent();
		}
		return sInstance;
	}

	public synchronized void push(PlayCtrlHcAgent request) {
		queue.add(request);
		startNext();
	}

	public synchronized void didComplete(PlayCtrlHcAgent request) {
		running.remove(request);
		startNext();
	}

	private void startNext() {
		if (!queue.isEmpty() && running.size() < MAX_RUNNING) {
			PlayCtrlHcAgent next = queue.remove(0);
			running.add(next);
			new Thread(next).start();
		}
	}
}
