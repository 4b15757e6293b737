/*
 * Walks a local folder depth first and serves as either side of TreeCopier. As a source it hands
 * out files and directories one by one and reads the current file in chunks. As a destination it
 * creates entries under its root and writes chunks into the current one. current names the file in
 * use. The input and output streams open lazily on the first chunk and are closed whenever the
 * walk moves to another entry.
 */
package com.dorvivia.snail.c.a;

import com.dorvivia.snail.d.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

public final class LocalTreeCopier extends TreeCopier {

    private FileInputStream input;
    private FileOutputStream output;
    /**
     * Entries waiting to be visited. The root is pushed first and marked to skip, so it is walked
     * but never handed out.
     */
    private Stack<FileEntry> pending = new java.util.Stack<FileEntry>();

    public LocalTreeCopier(String sourceFolder) {
        root = new File(sourceFolder);
        pending.add(new FileEntry(this, root, true));
        current = null;
    }
    /**
     * File that readChunk and writeChunk work on. nextEntry sets it for reading and openEntry sets
     * it for writing.
     */
    private FileEntry current;

    /**
     * Nulling each stream after closing it makes the next chunk call open a fresh stream on the
     * new current entry.
     */
    private void closeStreams() {
        try {
            if (input != null) {
                input.close();
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (IOException ioe) {
        }
    }

    @Override
    protected final int readChunk(byte[] buffer) {
        // -1 also ends the caller's read loop when there is no current entry or when opening or
        // reading fails.
        int read = -1;
        if (current != null) {
            try {
                if (input == null) {
                    input = new FileInputStream(current.file);
                }

                read = input.read(buffer);
            } catch (FileNotFoundException ex) {
                Config.logException(ex);
            } catch (IOException ex) {
                Config.logException(ex);
            }
        }
        return read;
    }

    @Override
    protected final FileEntry createEntry(String relativePath) {
        return new FileEntry(this, new File(this.root, relativePath));
    }

    @Override
    protected final FileEntry nextEntry() {
        // Any stream still open on the previous entry is closed before the walk moves on.
        this.closeStreams();
        FileEntry entry = null;
        if (pending.isEmpty()) {
            return null;
        } else {
            do {
                entry = pending.pop();

                // a directory is returned only after its children
                if (entry.isDirectory()) {

                    // On its first pop a directory is pushed back beneath its children, so it
                    // comes out again, already expanded, after all of them. For example, directory
                    // d listing x then y yields y, x, then d.
                    if (!entry.expanded) {
                        File files[] = entry.file.listFiles();
                        entry.expanded = true;
                        pending.push(entry);
                        if (files != null) {
                            for (File file : files) {
                                pending.push(new FileEntry(this, file));
                            }
                        }

                        entry = null;
                    }

                }


            } while (entry == null);
            // The skipped root sits at the bottom of the stack and comes out last, so null here
            // ends the walk.
            if (entry.skip) {
                entry = null;
            } else {
                current = entry;
            }
        }
        return entry;
    }

    @Override
    protected final void deleteEntry(FileEntry src) {
        src.file.delete();
    }

    @Override
    protected final void openEntry(FileEntry dest, boolean isDirectory) {
        // A directory is created with its parents and leaves current unchanged. A file is
        // recreated empty, parents first.
        this.closeStreams();

        if (isDirectory) {
            dest.file.mkdirs();
        } else {
            try {
                if (dest.file.exists()) {
                    dest.file.delete();
                }

                dest.file.getParentFile().mkdirs();
                dest.file.createNewFile();


            } catch (IOException ex) {
                Config.logException(ex);
            }

            // From here on, writeChunk targets this file.
            current = dest;
        }

    }

    @Override
    protected final void writeChunk(byte[] buffer, int offset, int length) {

        if (current != null) {
            try {

                // The stream opens on the first chunk after openEntry, writing into the newly
                // created empty file.
                if (output == null) {
                    output = new FileOutputStream(current.file);


                }
                output.write(buffer, 0, length);


            } catch (FileNotFoundException ex) {
                Config.logException(ex);
            } catch (IOException ex) {
                Config.logException(ex);
            }
        }
    }
}
