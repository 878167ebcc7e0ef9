/*
 * Base of the queue's work items. Each carries a type, a priority and a creation sequence that
 * order it in the queue, plus a cancel flag that run() checks before calling the subclass's
 * runOperation. Cancelling only sets the flag, so a running operation stops early only if its own
 * code checks isCanceled.
 */
package com.cyvivik.feedget.operationqueue;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An operation run by {@link KTOperationQueue}. Waiting operations are ordered by priority in the
 * executor's PriorityBlockingQueue (higher first, then in the order they were created), and each
 * has a type so that {@link KTOperationQueue#cancelOperationWithType(int)} can drop one kind only.
 * Subclasses put their work in {@link #runOperation()}; a canceled operation does not run it.
 */
public abstract class KTOperation implements Runnable, Comparable<KTOperation> {

	/**
	 * Shared atomic counter that gives each operation a unique, increasing sequence, even when
	 * operations are created on several threads.
	 */
	static final AtomicLong sSequence = new AtomicLong();

	final int type;
	final int priority;
	final long sequence = sSequence.getAndIncrement();
	/**
	 * Volatile so that a cancel from another thread is seen by the queue thread that checks it.
	 */
	volatile boolean mCanceled = false;

	public KTOperation(int type, int priority) {
		this.type = type;
		this.priority = priority;
	}

	public int getType() {
		return type;
	}

	/**
	 * Marks the operation as canceled: it will not start, and a running one can stop early by
	 * checking {@link #isCanceled()}.
	 */
	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	@Override
	public final void run() {
		if (!mCanceled) {
			runOperation();
		}
	}

	/**
	 * The work of the operation, run on one of the queue's threads.
	 */
	protected abstract void runOperation();

	@Override
	public int compareTo(KTOperation another) {
		if (priority != another.priority) {
			// A higher priority sorts first: an operation of priority 5 compared with one of
			// priority 1 returns -1, so it is taken first.
			return priority > another.priority ? -1 : 1;
		}
		// Equal priorities fall back to creation order; sequences are unique, so 0 comes only from
		// comparing an operation with itself.
		return sequence < another.sequence ? -1 : (sequence == another.sequence ? 0 : 1);
	}
}
