/*
 * Lets a log item be written to and restored from a LogParcel.
 */
package com.pelneren.log;

/**
 * A log item that writes itself to a LogParcel and fills itself back from one.
 */
public interface LogParcelableI {

	public void writeToParcel(LogParcel parcel);

	public void readFromParcel(LogParcelableI self, LogParcel parcel);
}
