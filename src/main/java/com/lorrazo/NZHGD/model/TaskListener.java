/*
 * Three callbacks a task reports through, each tagged with its TaskType so one listener can tell
 * several tasks apart.
 */
package com.lorrazo.NZHGD.model;

/**
 * Receives the life cycle of a {@link Task}: started, finished with its result (a JSONObject,
 * an Error or null), or canceled.
 */
public interface TaskListener {

	public void taskStarted(TaskType type);

	public void taskFinished(TaskType type, Object result);

	public void taskIsCanceled(TaskType type);
}
