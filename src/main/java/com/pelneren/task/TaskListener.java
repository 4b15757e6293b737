package com.pelneren.task;

/**
 * Told by a task when it has finished or paused, so its queue can start the next one.
 */
public interface TaskListener {

	public void onTaskFinish(Task task, Object obj);

	public void onTaskPause(Task task, boolean pause);
}
