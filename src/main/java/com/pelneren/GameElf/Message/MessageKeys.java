/*
 * Names the extras keys a message carries: its source, ID, status, data and progress value.
 */
package com.pelneren.GameElf.Message;

public class MessageKeys {
	/***
	 * 消息来源
	 */
	public static final String SOURCE = "source";
	/***
	 * 消息的ID
	 */
	public static final String ID = "ID";
	/***
	 * 消息的状态
	 */
	public static final String STATUS = "status";
	/***
	 * 消息携带的数据
	 */
	public static final String DATA = "data";
	/***
	 * 进度值
	 */
	public static final String PROGRESS = "progress";
}
