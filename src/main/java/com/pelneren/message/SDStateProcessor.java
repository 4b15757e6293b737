/*
 * Callback for storage card availability.
 */
package com.pelneren.message;

/**
 * Told when the storage card is mounted (true) or goes away (false).
 */
public interface SDStateProcessor {

	public void SDSateChanged(boolean mounted);
}
