/*
 * Keeps one lazily created manager that maps names to task queues and routes each add, drop, move
 * and query call to the queue of that name. Adding, getRunningTask and getTaskIndex create an
 * ordered queue for an unknown name through obtainTaskQueue, while contain, getTask and getTaskNum
 * report nothing instead. Changing calls hold the manager's lock.
 */
package com.pelneren.task;

import java.util.Iterator;
import java.util.Vector;

public class TaskManager extends TaskQueue {
	static TaskManager taskmanager;

	static String TAG = "TaskManager";

	/**
	 * Searched front to back by getTaskQueue; obtainTaskQueue adds a name only when it is absent.
	 */
	Vector<TaskQueue> queues = new Vector<TaskQueue>();

	private TaskManager() {
		// The inherited queue of the manager itself has no name and is unordered; only reset
		// touches its list.
		super(null, false);
	}

	public static TaskManager getInstance() {
		if (taskmanager == null) {
			taskmanager = new TaskManager();
		}
		return taskmanager;
	}

	/**
	 * 按优先级加入到队列中,队列不存在时先创建
	 */
	public void addTask(String queueName, Task task) {
		synchronized (this) {
			if (queueName == null || task == null)
				return;
			obtainTaskQueue(queueName).addTask(task);
		}
	}

	public void addTask(String queueName, Task task, int index) {
		synchronized (this) {
			if (queueName == null || task == null)
				return;
			// addTaskAtIndex clamps the index: past the end appends, negative puts the task first.
			obtainTaskQueue(queueName).addTaskAtIndex(task, index);
		}
	}

	public boolean contain(String queueName, Task task) {
		TaskQueue taskqueue = getTaskQueue(queueName);
		if (taskqueue == null)
			return false;
		return taskqueue.contain(task);
	}

	/**
	 * 队列里面是否包含有特定的任务
	 */
	public boolean contain(String queueName, String tag, String subTag) {
		TaskQueue taskqueue = getTaskQueue(queueName);
		if (taskqueue == null)
			return false;
		return taskqueue.contain(tag, subTag);
	}

	/**
	 * 从队列中丢掉可以停止的任务,并进行destroy
	 */
	public void dropTask(String queueName, Task task) {
		synchronized (this) {
			TaskQueue taskqueue = getTaskQueue(queueName);
			if (taskqueue != null)
				taskqueue.dropTask(task);
		}
	}

	public void dropTask(String queueName, String tag, String subName) {
		synchronized (this) {
			TaskQueue taskqueue = getTaskQueue(queueName);
			if (taskqueue != null)
				taskqueue.dropTask(tag, subName);
		}
	}

	/**
	 * 重置队列,如果队列中已经没有任务就将队列移除
	 */
	public void dropTaskQueue(String queueName) {
		synchronized (this) {
			if (queueName == null)
				return;
			synchronized (queues) {
				TaskQueue taskqueue = getTaskQueue(queueName);
				if (taskqueue != null) {
					// reset destroys stoppable tasks and keeps the rest, so a queue still holding
					// a task that cannot stop stays registered.
					taskqueue.reset();
					if (taskqueue.tasks.size() == 0) {
						queues.remove(taskqueue);
					}
				}
			}
		}
	}

	public Task getRunningTask(String queueName) {
		// For an unknown name this registers an empty queue and returns null.
		return obtainTaskQueue(queueName).getRunningTask();
	}

	public Task getTask(String queueName, String tag, String subTag) {
		TaskQueue taskqueue = getTaskQueue(queueName);
		if (taskqueue == null)
			return null;
		return taskqueue.getTask(tag, subTag);
	}

	public int getTaskIndex(String queueName, Task task) {
		// A task not in the queue gives -1.
		return obtainTaskQueue(queueName).getTaskIndex(task);
	}

	public int getTaskNum(String queueName) {
		TaskQueue taskqueue = getTaskQueue(queueName);
		if (taskqueue == null)
			return 0;
		return taskqueue.getTaskNum();
	}

	/**
	 * The queue of this name, made and registered when there is none. The lookup and the making
	 * hold one lock, so each name maps to at most one queue.
	 */
	private synchronized TaskQueue obtainTaskQueue(String queueName) {
		TaskQueue taskqueue = getTaskQueue(queueName);
		if (taskqueue == null) {
			taskqueue = new TaskQueue(queueName);
			queues.add(taskqueue);
		}
		return taskqueue;
	}

	public TaskQueue getTaskQueue(String queueName) {
		// The first queue whose name equals queueName wins; a null name matches nothing.
		if (queueName == null)
			return null;
		Iterator<TaskQueue> iterator = queues.iterator();
		while (iterator.hasNext()) {
			TaskQueue taskqueue = iterator.next();
			if (taskqueue == null)
				continue;
			if (queueName.equals(taskqueue.getName())) {
				return taskqueue;
			}
		}
		return null;
	}

	public boolean moveTask(String queueName, String tag, String subName,
			int index) {
		boolean ok = false;
		synchronized (this) {
			// False for a null or unknown queue name, or when that queue lacks the task.
			if (queueName == null)
				return false;
			TaskQueue taskqueue = getTaskQueue(queueName);
			if (taskqueue != null)
				ok = taskqueue.moveTask(tag, subName, index);
		}
		return ok;
	}

	@Override
	public void reset() {
		synchronized (this) {
			super.reset();
			if (queues.size() != 0) {
				synchronized (queues) {
					for (int i = 0; i < queues.size(); i++) {
						TaskQueue taskqueue = queues.elementAt(i);
						if (taskqueue != null) {
							taskqueue.reset();
						}
					}
					// Every queue is unregistered, even ones that kept unstoppable tasks, so those
					// tasks can no longer be found by name.
					queues.removeAllElements();
				}
			}
		}
	}

}
