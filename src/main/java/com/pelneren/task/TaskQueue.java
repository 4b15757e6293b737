/*
 * Keeps a list of tasks, listens to them, and decides which runs next. In an ordered queue tasks
 * sit by descending priority: a new task that outranks a running one pauses it and starts, and
 * when a task finishes or pauses the next candidate starts if none is running. In an unordered
 * queue each task starts on adding and leaves when it finishes or pauses. A tag and subTag pair
 * identifies a task.
 */
package com.pelneren.task;

import android.util.Log;

import com.pelneren.util.MyLogger;

import java.util.Vector;

class TaskQueue implements TaskListener {

	static String TAG = "TaskQueue";

	/**
	 * Kept in descending priority by addTask in an ordered queue; addTaskAtIndex and moveTask can
	 * place a task anywhere.
	 */
	Vector<Task> tasks = new Vector<Task>();

	String name;

	boolean isOrdered = true;

	TaskQueue() {
	}

	TaskQueue(String name) {
		this();
		this.name = name;

	}

	TaskQueue(String name, boolean isOrdered) {
		this(name);
		this.isOrdered = isOrdered;
	}

	/***
	 * 有序时按优先级加入队列,无序时加入到队列尾部并直接执行
	 */
	public void addTask(Task task) {
		synchronized (this) {
			// A task whose tag and subTag match one already queued is ignored.
			if (task == null || contain(task))
				return;
			// 无序
			if (!isOrdered) {
				// Unordered: appended and started at once, whatever its priority or whatever else
				// runs.
				task.setTaskListener(this);
				tasks.add(task);
				task.execute();
				return;
			}

			// 有序
			boolean canExecute = false;
			int priority = task.getPriority();
			int addPos = 0;
			int queuesz = tasks.size();
			// 找到插入的位置,并且判断是否需要停掉比较低优先级的任务
			if (queuesz == 0) {
				addPos = 0;
				canExecute = true;
			} else {
				// The first task of lower priority marks the insertion point, so the new task
				// lands after all equal or higher ones; with priorities [5,3,3], a new 4 goes at 1
				// and a new 3 is appended at 3.
				for (int i = 0; i < queuesz; i++) {
					Task temp = tasks.get(i);
					if (temp == null) {
						continue;
					}
					int tempPri = temp.getPriority();
					if (tempPri < priority) {
						MyLogger.logD(TAG, "find the first lower task at = " + i);
						// From that point on, only the first running lower task is paused, which
						// lets the new task start in its place.
						for (int j = i; j < tasks.size(); j++) {
							Task ot = tasks.get(j);
							if (ot != null && ot.getPriority() < priority) {
								// 状态1表示正在运行
								if (ot.getStatus() == Task.STATUS_RUNNING) {
									ot.pause(true);
									canExecute = true;
									MyLogger.logD(TAG, "pause the lower priority task = "
											+ ot.getTag() + " : " + ot.getSubTag());
									break;
								}
							}

						}
						addPos = i;
						break;
					} else {
						if (i == queuesz - 1)
							addPos = queuesz;
					}
				}
			}
			// 增加到addPos的位置上面...
			task.setTaskListener(this);
			synchronized (tasks) {
				tasks.add(addPos, task);
			}
			// 如果是唯一的任务,或者暂停了低优先级的任务,就直接执行
			if (tasks.size() == 1 || canExecute) {
				task.execute();
			}
			Log.d(TAG, "task size added = " + tasks.size());
			Log.d(TAG, "task added = " + addPos + " " + task.getSubTag());
		}

	}

	/***
	 * 加入到队列的指定位置
	 */
	protected void addTaskAtIndex(Task task, int index) {
		synchronized (this) {
			if (task == null) {
				MyLogger.logI(TAG, "addTaskAtIndex task == null return");
				return;
			}

			if (contain(task)) {
				MyLogger.logI(TAG, "addTaskAtIndex task is exist  return ");
				return;
			}

			MyLogger.logI(TAG, "addTaskAtIndex task index = " + index);
			int queuesz = tasks.size();

			// With 3 tasks, index 7 becomes 3 and index -2 becomes 0.
			if (index > queuesz) {
				index = queuesz;
			} else if (index <= -1) {
				index = 0;
			}
			synchronized (tasks) {
				tasks.add(index, task);
				task.setTaskListener(this);
			}

			// Starts the new task only when none is running, without regard to priority.
			if (getRunningTask() == null) {
				task.execute();
			}

		}
	}

	public boolean contain(Task task) {
		if (task == null)
			return false;
		return contain(task.getTag(), task.getSubTag());
	}

	public boolean contain(String tag, String subtag) {
		return getTask(tag, subtag) != null;
	}

	public void dropTask(Task task) {
		synchronized (this) {
			if (contain(task)) {
				// A task with canStop false is neither destroyed nor removed.
				if (task.canStop) {
					task.destroy();
					tasks.removeElement(task);
				}
			}
		}
	}

	public void dropTask(String tag, String subTag) {
		synchronized (this) {
			if (tag == null)
				return;
			Task task = getTask(tag, subTag);
			dropTask(task);

		}

	}

	public String getName() {
		return name;
	}

	// 获取正在运行中的任务
	protected Task getRunningTask() {
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.elementAt(i);
			if (task != null && task.getStatus() == Task.STATUS_RUNNING) {
				MyLogger.logD(TAG, "running task index=" + i);
				return task;
			}
		}
		return null;
	}

	public Task getTask(String tag, String subTag) {
		// A task with a null tag is skipped; a null subTag on the task never matches.
		if (tag == null || subTag == null)
			return null;
		for (int i = 0; i < tasks.size(); i++) {
			Task task = tasks.get(i);
			if (task == null)
				continue;
			String taskTag = task.getTag();
			String taskSubTag = task.getSubTag();
			if (taskTag == null) {
				continue;
			}
			if (tag.equals(taskTag) && subTag.equals(taskSubTag)) {
				return task;
			}
		}
		return null;
	}

	protected int getTaskIndex(Task task) {
		return tasks.indexOf(task);
	}

	protected int getTaskNum() {
		return tasks != null ? tasks.size() : 0;
	}

	public boolean isOrdered() {
		return isOrdered;
	}

	protected boolean moveTask(String tag, String subTag, int index) {
		boolean ok = false;
		synchronized (this) {
			Task task = getTask(tag, subTag);
			if (task == null) {
				MyLogger.logE(TAG, "error moveTask task is not in queue");
			} else if (tasks.indexOf(task) == index) {
				ok = true;
			} else {
				synchronized (tasks) {
					MyLogger.logD(TAG, "moveTask index=" + index);
					tasks.remove(task);
					// The index is clamped against the list after removal: with 4 tasks, index 9
					// gives position 3, the end; a negative index gives 0.
					int maxIndex = tasks.size() < index ? tasks.size() : index;
					int pos = maxIndex < 0 ? 0 : maxIndex;
					tasks.add(pos, task);

				}
				if (getRunningTask() == null) {
					task.execute();
				}
				ok = true;
			}
		}
		return ok;
	}

	@Override
	public void onTaskFinish(Task task, Object obj) {
		synchronized (this) {
			if (task != null) {
				int pos = -1;
				synchronized (tasks) {
					// A task not in the list is ignored.
					pos = tasks.indexOf(task);
					if (pos >= 0) {
						tasks.remove(pos);
						Log.d(TAG, name + "task size left after removed = "
								+ tasks.size());

					} else {
						return;
					}
				}
				// The task that slid into the freed slot is started; with [A,B,C] and A finishing,
				// B now at 0 runs, and if the last task finished nothing starts.
				if (isOrdered && tasks.size() > 0 && pos <= tasks.size() - 1
						&& getRunningTask() == null) {
					Task t = tasks.get(pos);
					if (t != null) {
						t.execute();
					}
				}
			}
		}

	}

	@Override
	public void onTaskPause(Task task, boolean pause) {
		synchronized (this) {
			if (task != null) {
				int pos = -1;
				synchronized (tasks) {
					pos = tasks.indexOf(task);
					// A resumed task, or any task in an unordered queue, is removed as done; a
					// task paused in an ordered queue keeps its slot.
					if (!isOrdered || !pause) {
						// 不是暂停,或者是无序队列的时候...就当作任务已经完成了,清除掉
						if (pos >= 0) {
							tasks.remove(pos);
							Log.d(TAG, name + " task size left after removed = "
									+ tasks.size());
						} else {
							return;
						}
					}
				}

				if (isOrdered && tasks.size() > 0 && pos <= tasks.size() - 1
						&& getRunningTask() == null) {

					Task t = null;
					// The paused task still holds pos, so the candidate is the one after it; a
					// paused task not in the list gives -1, which turns into 0, the head.
					if (pause) {
						pos++;
					}
					if (pos < tasks.size() && pos >= 0) {
						t = tasks.get(pos);
						if (t != null) {
							t.execute();
						}
					}

				}
			}
		}
	}

	public void reset() {
		synchronized (this) {
			synchronized (tasks) {
				// Stoppable tasks are destroyed and dropped; the others are put back in their old
				// relative order and are not restarted.
				Vector<Task> canNotRemoveTasks = new Vector<Task>();
				for (int i = 0; i < tasks.size(); i++) {
					Task task = tasks.elementAt(i);
					if (task != null) {
						if (task.canStop) {
							task.destroy();
						} else {
							canNotRemoveTasks.add(task);
						}
					}
				}
				tasks.removeAllElements();
				if (canNotRemoveTasks.size() > 0) {
					tasks.addAll(canNotRemoveTasks);
					MyLogger.logD("TaskQueue",
							"Have task can't remove...size=" + tasks.size());
				}
			}
		}
	}

}
