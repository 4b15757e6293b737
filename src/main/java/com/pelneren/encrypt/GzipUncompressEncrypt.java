/*
 * Unpacks an encrypted .tar.gz file. FileEncrypt decrypts the file, the plaintext is gunzipped and
 * walked as tar entries, and each entry is passed to the listener: a directory name goes to
 * directory, and a file goes to file with its bytes. Nothing is reported when the listener is null
 * or the file does not load.
 */
package com.pelneren.encrypt;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

public class GzipUncompressEncrypt {
	public static void uncompress(String fileName, UncompressListener l) {
		if (l == null )
			return;
		FileEncrypt fe = new FileEncrypt(fileName);
		if( !fe.load() )
			return;
		TarInputStream zIn = null;
		try {
			zIn = new TarInputStream(new GZIPInputStream(fe.getInputStream()));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		TarEntry entry = null;
		while (true) {
			try {
				entry = zIn.getNextEntry();
			} catch (IOException e) {
				e.printStackTrace();
				entry = null;
			}
			// A read error is treated like the end of the archive and stops the walk.
			if (entry == null){
				break;
			}
			if (entry.isDirectory()) {
				l.directory(entry.getName());
			} else {
				// An error on one entry is printed, and the walk moves on to the next entry.
				try {
					byte[] temp = new byte[zIn.available()];
					zIn.read(temp);
					l.file(entry.getName(), temp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			zIn.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
