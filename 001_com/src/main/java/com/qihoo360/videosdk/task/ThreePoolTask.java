/*
 * Base for tasks that share one static pool of three threads, separate from the five-thread pool;
 * subclasses keep their submitted job's handle in future.
 */
package com.qihoo360.videosdk.task;

import com.qihoo360.videosdk.VideoSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ThreePoolTask {
	public static final boolean DEBUG = VideoSDK.isDebug();

	protected static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	protected Future<?> future;

}
