package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's shared entity.
 */
public class SocializeEntity {
}
