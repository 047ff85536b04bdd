/*
 * Keeps one Handler per task id, each running on its own daemon HandlerThread, so work posted
 * under the same id runs in order on one thread. getHandler is synchronized and creates the thread
 * and handler lazily on the first request for an id. Later requests return the cached handler, and
 * the map offers no way to remove an entry or stop its thread.
 */
package net.quaritor.mobicontrol.commons;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

@Singleton
public final class TaskHandlerMap {

	private static TaskHandlerMap taskHandlerMap;
	private final Map<String, Handler> taskMap = new HashMap<String, Handler>();
	
	private TaskHandlerMap() {
	}

	private static TaskHandlerMap getInstance() {
		if (taskHandlerMap == null) {
			taskHandlerMap = new TaskHandlerMap();
		}

		return taskHandlerMap;
	}

	static synchronized public Handler getHandler(String taskId) {
		Handler result = getInstance().taskMap.get(taskId);
		if (result == null) {
			TaskHandlerHolder holder = new TaskHandlerHolder(taskId);
			result = holder.getHandler();
			getInstance().taskMap.put(taskId, result);
		}
		
		return result;
	}
	
	/**
	 * Owns a daemon handler thread and its handler.
	 */
	private static final class TaskHandlerHolder{
		private final Handler handler;
		
		private TaskHandlerHolder(String name){
			HandlerThread handlerThread = new HandlerThread(name);
			// As daemon threads, these loopers do not keep the JVM alive on their own.
			handlerThread.setDaemon(true);
			handlerThread.start();
			// getLooper blocks until the started thread has prepared its looper, so start must
			// come first.
			handler = new Handler(handlerThread.getLooper());
		}
		
		public Handler getHandler(){
			return handler;
		}
	}
}
