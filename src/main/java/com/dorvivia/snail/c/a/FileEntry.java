/*
 * Pairs a File with the LocalTreeCopier that walks it. It also records whether the walk has
 * already listed the entry's children and whether the entry is to be skipped.
 */
package com.dorvivia.snail.c.a;

import java.io.File;

public class FileEntry {

    public boolean expanded;
    public File file;
    final LocalTreeCopier owner;
    public boolean skip;

    public FileEntry(LocalTreeCopier fileTreeCopier, File file) {
        owner=fileTreeCopier;
        this.file = file;
        expanded = false;
        skip = false;
    }

    public FileEntry(LocalTreeCopier fileTreeCopier, File file, boolean skip) {
        owner = fileTreeCopier;
        this.file = file;
        expanded = false;
        this.skip = true;
    }

    public long getSize() {
        return file.length();
    }

    /**
     * Removes the copier's root path plus a separator, and adds a trailing separator for
     * directories. For example, with root /a the directory /a/b/c gives b/c/.
     */
    public String getRelativePath() {
        String root = owner.root.getAbsolutePath() + File.separator;
        String absolutePath = file.getAbsolutePath();
        if (file.isDirectory()) {
            absolutePath += File.separator;
        }
        return absolutePath.replace(root, "");
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }
}
