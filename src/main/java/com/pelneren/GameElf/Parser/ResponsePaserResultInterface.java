package com.pelneren.GameElf.Parser;

/**
 * 解析返接口
 * 
 */
public interface ResponsePaserResultInterface {
	/**
	 * 解析返回结果
	 */
	public abstract void paserResults();

}
