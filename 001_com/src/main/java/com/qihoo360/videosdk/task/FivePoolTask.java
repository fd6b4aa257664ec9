/*
 * Base for tasks that share one static pool of five threads; subclasses keep the handle of their
 * submitted job in future.
 */
package com.qihoo360.videosdk.task;

import com.qihoo360.videosdk.VideoSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class FivePoolTask {
	public static final boolean DEBUG = VideoSDK.isDebug();

	protected static ExecutorService EXECUTOR = Executors.newFixedThreadPool(5);

	protected Future<?> future;

}
