/*
 * Extends ThreadPoolExecutor with a pause gate and with cancellation that leaves the pool running.
 * Every KTOperation passed to execute is recorded in a shared synchronized set until afterExecute
 * removes it. The cancel methods drain or remove queued operations from the work queue and set the
 * cancel flag on those still recorded, so an operation already taken by a thread skips its work in
 * KTOperation.run. The pause state is a flag under a lock; beforeExecute holds each worker there
 * until resume signals the condition.
 */
package com.cyvivik.feedget.operationqueue;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The executor behind {@link KTOperationQueue}: a ThreadPoolExecutor that can be paused (queued
 * operations wait until {@link #resume()}) and whose operations can be canceled, all or by type,
 * while the executor itself stays usable.
 */
public class KTOperationQueueThreadPoolExecutor extends ThreadPoolExecutor {

	static final String TAG = "KTOperationQueueThreadPoolExecutor";

	private final ReentrantLock pauseLock = new ReentrantLock();
	private final Condition unpaused = pauseLock.newCondition();
	/**
	 * Read and written only while pauseLock is held; workers wait on unpaused while it is true.
	 */
	private boolean isPaused;
	/**
	 * Operations handed to the executor and not finished (queued, waiting for a resume or running),
	 * tracked from execute() so that a cancel also reaches one a thread has taken but not started.
	 */
	private final Set<KTOperation> runningOperations = Collections.synchronizedSet(new HashSet<KTOperation>());

	/**
	 * With an unbounded queue a ThreadPoolExecutor never grows past its core size, so the core
	 * size is raised to the maximum and idle threads still end after keepAliveTime.
	 */
	public KTOperationQueueThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		// For example, a core size of 2 with a maximum of 4 gives 4 core threads, which may end
		// when idle.
		super(Math.max(corePoolSize, maximumPoolSize), maximumPoolSize, keepAliveTime, unit, workQueue);
		// Lets the core threads end after keepAliveTime, so an idle pool holds no threads.
		allowCoreThreadTimeOut(true);
	}

	@Override
	public void setMaximumPoolSize(int maximumPoolSize) {
		// The core size is kept at or below the maximum at each step: when shrinking, the core is
		// lowered first; when growing, the maximum is raised first. Either way the pool ends with
		// core equal to maximum.
		if (maximumPoolSize < getCorePoolSize()) {
			setCorePoolSize(maximumPoolSize);
			super.setMaximumPoolSize(maximumPoolSize);
		} else {
			super.setMaximumPoolSize(maximumPoolSize);
			setCorePoolSize(maximumPoolSize);
		}
	}

	@Override
	public void execute(Runnable command) {
		if (command instanceof KTOperation) {
			// Recorded before super.execute so that a cancel issued right after already reaches
			// this operation.
			runningOperations.add((KTOperation) command);
		}
		super.execute(command);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		// Runs on the worker thread just before the task; while paused, the task, already taken
		// from the queue, waits here.
		pauseLock.lock();
		try {
			while (isPaused) {
				unpaused.await();
			}
		} catch (InterruptedException ie) {
			// The interrupt flag is restored for the task, which then runs without waiting for
			// resume.
			t.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// Removed whether the operation finished normally or threw.
		runningOperations.remove(r);
	}

	/**
	 * Operations not started yet wait until {@link #resume()}.
	 */
	public void pause() {
		pauseLock.lock();
		try {
			isPaused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			isPaused = false;
			// signalAll wakes every waiting worker, not just one.
			unpaused.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}

	/**
	 * Drops every queued operation and cancels the ones taken by a thread.
	 */
	public void shutdownAllOperations() {
		List<Runnable> dropped = new ArrayList<Runnable>();
		// drainTo empties the queue in one step; these operations never run, so they are only
		// removed from the set.
		getQueue().drainTo(dropped);
		runningOperations.removeAll(dropped);
		// Iterating a synchronized set requires holding its lock, or a concurrent add or remove
		// could break the iteration.
		synchronized (runningOperations) {
			for (KTOperation ope : runningOperations) {
				ope.cancel();
			}
		}
		if (KTOperationQueue.mDebugMode) {
			Log.d(TAG, "Canceled all operations, " + dropped.size() + " dropped from queue");
		}
	}

	/**
	 * Drops the queued operations of this type and cancels the running ones of this type.
	 * @param type
	 */
	public void shutdownOperationWithType(int type) {
		int count = 0;
		// The PriorityBlockingQueue iterator walks a snapshot, so removing from the queue inside
		// the loop is allowed. remove returns false when a worker took the operation meanwhile;
		// that one is still canceled through the set below.
		for (Iterator<Runnable> it = getQueue().iterator(); it.hasNext();) {
			Runnable r = it.next();
			if (r instanceof KTOperation && ((KTOperation) r).getType() == type && getQueue().remove(r)) {
				((KTOperation) r).cancel();
				runningOperations.remove(r);
				count++;
			}
		}
		synchronized (runningOperations) {
			for (KTOperation ope : runningOperations) {
				if (ope.getType() == type) {
					ope.cancel();
				}
			}
		}
		if (KTOperationQueue.mDebugMode) {
			Log.d(TAG, "Canceled operations of type " + type + ", " + count + " dropped from queue");
		}
	}
}
