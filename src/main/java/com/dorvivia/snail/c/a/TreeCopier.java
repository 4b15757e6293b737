/*
 * Defines the walk shared by tree sources and destinations. nextEntry yields entries until it
 * returns null, and readChunk reads from the entry it just returned. copyTo pairs this source with
 * a destination TreeCopier. deleteTree removes everything the walk yields, then the root.
 */
package com.dorvivia.snail.c.a;

import java.io.File;

public abstract class TreeCopier {
	protected File root;

	protected abstract int readChunk(byte[] buffer);

	protected abstract FileEntry createEntry(String relativePath);

	protected abstract FileEntry nextEntry();

	public void deleteTree() {
		if (this.root == null || !root.exists()) {
			return;
		}
		if (root.isFile()) {
			root.delete();
		} else {
			FileEntry entry = null;

			// LocalTreeCopier yields a directory only after its children, so each directory is
			// already emptied when deleteEntry reaches it.
			while ((entry = nextEntry()) != null) {
				deleteEntry(entry);
			}

			root.delete();
		}
	}

	protected abstract void deleteEntry(FileEntry entry);

	protected static final int READ_WRITE_MAX = 2048;

	protected abstract void openEntry(FileEntry entry, boolean isDirectory);

	public void copyTo(TreeCopier output) {
		byte[] buffer = new byte[READ_WRITE_MAX];
		FileEntry entry;
		while ((entry = nextEntry()) != null) {
			boolean isDirectory = entry.isDirectory();
			long entrySize = entry.getSize();
			String entryName = entry.getRelativePath();

			// Add a slash to the end of the filename if the entry is a
			// directory
			if (isDirectory && !entryName.endsWith("/")) {
				entryName += "/";
			}

			output.openEntry(output.createEntry(entryName), isDirectory);
			int bytesRead;
			if (!isDirectory) {
				// Reads until -1, so a file is copied in chunks of at most 2048 bytes. For
				// example, a 5000-byte file goes as 2048, 2048 and 904.
				while ((bytesRead = readChunk(buffer)) != -1) {
					output.writeChunk(buffer, 0, bytesRead);
				}
			}
		}
	}

	protected abstract void writeChunk(byte[] buffer, int offset, int length);
}
