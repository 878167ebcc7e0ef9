/*
 * Runs KTOperation tasks on one thread-pool executor kept in static fields, so every instance
 * shares the same pool and parallelism limit. Each constructor replaces that shared executor.
 * addToQueue, pause and resume rebuild it with the stored limit whenever it is null or shut down.
 * The cancel methods act only on a live executor and leave rebuilding to the next call. Waiting
 * tasks sit in a PriorityBlockingQueue rather than a first-in queue.
 */
package com.cyvivik.feedget.operationqueue;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class KTOperationQueue {
	
	final static String COMPONENT_VERSION = "KTOperationQueue 2.0";
	final static String DATE_LAST_BUILD = "03/01/2012";
	final static String DESCRIPTION = COMPONENT_VERSION + " @ " + DATE_LAST_BUILD;
	final static String TAG = "KTOperationQueue";
	
	
	static boolean mDebugMode = false;
	static KTOperationQueueThreadPoolExecutor sExecService = null;
	static int sMaxParallelOperations = 3;

	/*
	 * 	Constructor
	 */
	public KTOperationQueue(){
		this(3);
	}
	
	public KTOperationQueue(int nbMaxParallelOperations){
		
		// Stored before building so later rebuilds reuse it; for example, new KTOperationQueue(5)
		// gives every instance's executor a maximum of 5 threads.
		sMaxParallelOperations = nbMaxParallelOperations;
		
		
		sExecService =
			new KTOperationQueueThreadPoolExecutor(
					0,
					sMaxParallelOperations,
					60L,
					TimeUnit.SECONDS,
					new PriorityBlockingQueue<Runnable>()
			);
	}
	
	
	/*
	 * 	Methods
	 */
	
	/**
	 * Add an operation to the Queue
	 * @param ope
	 */
	public void addToQueue( KTOperation ope ){		
		// After cancelAndFreeMemory calls shutdownNow, isShutdown is true, so this builds a fresh
		// executor instead of handing the operation to a shut-down one.
		if ( sExecService == null || sExecService.isShutdown()) {
			sExecService =
				new KTOperationQueueThreadPoolExecutor(
						0,
						sMaxParallelOperations,
						60L,
						TimeUnit.SECONDS,
						new PriorityBlockingQueue<Runnable>()
				);
		}
		sExecService.execute(ope);
	}
	
	/**
	 * 	Pause the Operation Queue
	 */
	public void pause(){
		if (sExecService == null || sExecService.isShutdown()) {
			sExecService =
				new KTOperationQueueThreadPoolExecutor(
						0,
						sMaxParallelOperations,
						60L,
						TimeUnit.SECONDS,
						new PriorityBlockingQueue<Runnable>()
				);
		}
		sExecService.pause();
	}
	
	/**
	 * 	Resume the Operation Queue
	 */
	public void resume(){
		if ( sExecService == null || sExecService.isShutdown()) {
			sExecService =
				new KTOperationQueueThreadPoolExecutor(
						0,
						sMaxParallelOperations,
						60L,
						TimeUnit.SECONDS,
						new PriorityBlockingQueue<Runnable>()
				);
		}
		sExecService.resume();
	}
	
	/**
	 * Set the max parallel operation
	 * @param maxParallelOpe
	 */
	public static void setMaxParallelOperationNumber( int maxParallelOpe ) {
		// Stored first so executors built later use the new limit even when none exists yet.
		sMaxParallelOperations = maxParallelOpe;
		if ( sExecService != null && !sExecService.isShutdown() ){
			// With a core size of 0, ThreadPoolExecutor throws IllegalArgumentException for values
			// below 1, after the static limit has already changed.
			sExecService.setMaximumPoolSize(maxParallelOpe);
		}
	}
	
	/**
	 * 	Cancel currents operations and free memory
	 */
	public void cancelAndFreeMemory(){
		if ( sExecService != null && !sExecService.isShutdown() ){
			sExecService.shutdownNow();
		}
	}
	
	/**
	 * Cancel all operations
	 */
	public void cancelAllOperations(){
		if ( sExecService != null && !sExecService.isShutdown() ){
			sExecService.shutdownAllOperations();
		}
	}
	
	/**
	 * Cancel operation with a specified type
	 * @param type
	 */
	public void cancelOperationWithType( int type ){
		if ( sExecService != null && !sExecService.isShutdown() ){
			sExecService.shutdownOperationWithType(type);
		}
	}
	
	/*
	 * 	Utility Methods
	 */
	
	static public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}
	
	public String componentVersion() {
		return DESCRIPTION;
	}

}
