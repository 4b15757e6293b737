package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's per-platform share result.
 */
public class MultiStatus {
}
