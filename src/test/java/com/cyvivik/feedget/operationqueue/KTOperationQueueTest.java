/*
 * Checks KTOperationQueue with a single worker thread. Operations added while paused wait,
 * cancellation by type or cancelling all removes waiting work, and higher priority runs ahead of
 * earlier additions. Each operation appends its name to a shared list. await polls that list for a
 * final marker operation of lowest priority, so once the marker has run, everything still queued
 * before it has had its turn.
 */
package com.cyvivik.feedget.operationqueue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

/** Plain JUnit: the queue's static executor here is not the one the Robolectric tests' image loader uses. */
public class KTOperationQueueTest {

	/**
	 * The worker thread writes this list while the test thread reads it, hence a concurrent list.
	 */
	final List<String> ran = new CopyOnWriteArrayList<String>();
	/** One thread, so the order is fixed: the first operation is taken by it, the others wait in the queue. */
	final KTOperationQueue queue = new KTOperationQueue(1);

	/**
	 * Runs after every test, even a failing one, so the queue's static executor is never left
	 * paused.
	 */
	@After
	public void resume() {
		queue.resume();
	}

	/** Pause holds operations until resume; cancelOperationWithType drops only that type; higher priority first. */
	@Test
	public void pauseHoldsAndCancelByTypeDropsOnlyThatType() throws Exception {
		queue.pause();
		queue.addToQueue(op(1, 0, "a0"));
		queue.addToQueue(op(2, 0, "b0"));
		queue.addToQueue(op(1, 0, "a1"));
		queue.addToQueue(op(2, 0, "b1"));
		queue.addToQueue(op(1, 5, "urgent"));
		// The sleep gives the worker time to run anything it should not have. The empty list then
		// shows that the pause held all five.
		Thread.sleep(150);
		assertEquals(Collections.emptyList(), ran);
		queue.cancelOperationWithType(2);
		queue.resume();
		// Priority -1 ranks "end" below everything left, so its run marks the end of the test.
		queue.addToQueue(op(3, -1, "end"));
		await("end");
		// The b operations were dropped by the type cancel. a0 went first because the thread had
		// already taken it, then "urgent" at priority 5 ran ahead of a1 at 0, and "end" ran last.
		assertEquals(Arrays.asList("a0", "urgent", "a1", "end"), ran);
	}

	/** cancelAllOperations drops the held and the queued operations, and the queue stays usable. */
	@Test
	public void cancelAllDropsEverythingAndQueueStaysUsable() throws Exception {
		queue.pause();
		for (int i = 0; i < 3; i++) {
			queue.addToQueue(op(i, 0, "x" + i));
		}
		// Only "after" is expected, so the cancel dropped all three, the one the thread held
		// included.
		queue.cancelAllOperations();
		queue.resume();
		queue.addToQueue(op(1, 0, "after"));
		await("after");
		assertEquals(Collections.singletonList("after"), ran);
	}

	private KTOperation op(int type, int priority, final String name) {
		return new KTOperation(type, priority) {
			@Override
			protected void runOperation() {
				ran.add(name);
			}
		};
	}

	private void await(String name) throws InterruptedException {
		// Polls at most 250 times 20 ms, that is about 5 s.
		for (int i = 0; i < 250 && !ran.contains(name); i++) {
			Thread.sleep(20);
		}
		assertTrue(name + " ran", ran.contains(name));
	}
}
