/*
 * Callback for archive entries, one call per directory or file.
 */
package com.pelneren.encrypt;

/**
 * Receives each entry GzipUncompressEncrypt reads from an archive.
 */
public interface UncompressListener {

	public void directory(String name);

	public void file(String name, byte[] data);
}
