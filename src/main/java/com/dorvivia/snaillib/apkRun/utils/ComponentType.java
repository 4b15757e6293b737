/*
 * Lists the component kinds, each carrying a lowercase string value equal to its constant name.
 */
package com.dorvivia.snaillib.apkRun.utils;

public enum ComponentType
{
	  ACTIVITY("activity"), 
	  SIACTIVITY("siactivity"), 
	  STACTIVITY("stactivity"), 
	  SERVICE("service"), 
	  RECEIVER("receiver");

	  public final String value;

	  private ComponentType(String value)
	  {
	    this.value = value;
	  }
}
