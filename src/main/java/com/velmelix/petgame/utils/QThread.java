/*
 * Runs the subclass's run() on at most one daemon thread at a time, using double-checked locking
 * on a private lock so that start launches only when no thread exists. When run returns or throws,
 * the thread calls stop itself, so start can launch again afterwards. An optional task list
 * travels with the thread and is cleared on stop.
 */
package com.velmelix.petgame.utils;

import java.util.List;

public abstract class QThread implements Runnable {

	private volatile Thread thread;
	private List<Object> tasks;
	private final Object lock = new Object();

	public boolean start() {
		return start(null);
	}

	public boolean start(List<Object> tasks) {
		if (thread == null) {
			synchronized (lock) {
				if (thread == null) {
					thread = new Thread() {
						public void run() {
							try {
								QThread.this.run();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								QThread.this.stop();
							}
						};
					};
					this.tasks = tasks;
					thread.setDaemon(true);
					thread.start();
					return true;
				}
			}
		}
		return false;
	}

	public void stop() {
		if (thread != null) {
			synchronized (lock) {
				if (thread != null) {

					if (tasks != null) {
						this.tasks.clear();
						this.tasks = null;
					}

					thread.interrupt();
					thread = null;
				}
			}
		}
	}

	public List<Object> getTasks() {
		return tasks;
	}

}
