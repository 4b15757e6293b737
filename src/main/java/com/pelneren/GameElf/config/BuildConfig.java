package com.pelneren.GameElf.config;

public final class BuildConfig {
	/**
	 * 测试版本：打印日志和提示
	 */
	public static final boolean DEBUG_VERSION = false;
	/**
	 * 测试版本：不打印日志和提示
	 */
	public static final boolean TEST_VERSION = false;
	/**
	 * 非调试版本 非测试版本
	 */
	public static final boolean USER_DEBUG = false;
}
