/*
 * Holds one encrypted file in memory. load reads the whole file named at construction, decrypts it
 * through XXTEANative and exposes the plaintext as an in-memory input stream. Callers write new
 * content into the buffer from getOutputStream, and save then joins that buffer, optionally after
 * the unread rest of the loaded plaintext, encrypts the result and replaces the file. save reads
 * the buffer held in os, so getOutputStream has to be called before save.
 */
package com.pelneren.encrypt;

import com.pelneren.io.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileEncrypt {
	InputStream is = null;
	OutputStream os = null;
	String fileName = null;
	public FileEncrypt( String fileName) {
		this.fileName = fileName;
	}
	/**
	 * Returns null until a load has succeeded, since is is only set after the file decrypts.
	 */
	public InputStream getInputStream(){
		return is;
	}
	public OutputStream getOutputStream(){
		if( os == null ){
			os = new ByteArrayOutputStream();
		}
		return os;
	}
	public boolean load(){
		boolean ret = false;
		FileInputStream in = null;
		File f = new File(fileName);
		if (f.exists()) {
			try {
				in = new FileInputStream(f);
				ret = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ret = false;
			}
			if (ret) {
				try {
					byte[] temp = new byte[in.available()];
					in.read(temp);
					byte[] data = XXTEANative.decrypt(temp);
					// A null result means the length was not a whole number of words or the
					// padding marker was wrong, so load reports failure and is keeps whatever it
					// held before.
					if (data == null) {
						return false;
					} else {
						is = new ByteArrayInputStream(data);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} else {
			return false;
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * When bOldCopy is true and a load succeeded, the loaded plaintext not yet read from is goes
	 * first and the new buffer is appended after it, so old "ab" plus new "cd" is written as
	 * encrypted "abcd"; a read error drops the old part.
	 */
	public boolean save(boolean bOldCopy){
		boolean ret = false;
		byte[] temp;
		ByteArrayOutputStream bsOld = new ByteArrayOutputStream();
		if( bOldCopy && is != null ){
			try {
				temp = new byte[is.available()];
				is.read(temp);
				bsOld.write(temp);
			} catch (IOException e) {
				bsOld.reset();
				e.printStackTrace();
			}
		}
		try {
			bsOld.write(((ByteArrayOutputStream)os).toByteArray());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		byte[] data = XXTEANative
				.encrypt( bsOld.toByteArray() );
		File f = new File(fileName);
		// The old file is deleted and the parent folder is created if it is absent, so the write
		// always starts from an empty file.
		if(f.exists()){
			f.delete();
		}
		try {
			String strFolder = f.getParentFile().getAbsolutePath();
			if( !FileHelper.isExistFolder(strFolder) ) {
				FileHelper.createFolder(strFolder);
			}
			f.createNewFile();
			FileOutputStream out = new FileOutputStream(f);
			out.write(data);
			out.close();
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
}
