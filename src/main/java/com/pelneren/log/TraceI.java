/*
 * Sink for the log library's informational and error trace lines.
 */
package com.pelneren.log;

/**
 * Receives the log library's own trace lines; detail may be null.
 */
public interface TraceI {

	public void fmtI(String what, String detail);

	public void fmtE(String what, String detail);
}
