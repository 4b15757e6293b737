/*
 * Keeps a Properties table whose keys and values are both stored as XXTEANative-encrypted Base64
 * strings. setProperty encrypts both, and getProperty encrypts the key to look it up and then
 * decrypts the value it finds. load and save move the table to and from the file named at
 * construction. A lookup finds a value only if encrypting the key gives the same string it gave
 * when the entry was set.
 */
package com.pelneren.encrypt;

import com.pelneren.io.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertiesEntrypt {
	private Properties mProp = new Properties();
	private String mPropFile;
	
	public PropertiesEntrypt(String mPropFile) {
		this.mPropFile = mPropFile;
	}
	/**
	 * The folder is everything before the last '/' and is created if missing; any existing file is
	 * deleted and an empty one created, and null is returned if either step fails.
	 */
	private File buildFilePath(String filePath) {
		String path = filePath.substring(0, filePath.lastIndexOf("/"));
		File f = null;
		boolean bRet = false;
		if (!FileHelper.isExistFolder(path)) {
			bRet = FileHelper.createFolder(path);
		} else {
			bRet = true;
		}
		if (bRet) {
			f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
			try {
				bRet = f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bRet) {
			return f;
		} else {
			return null;
		}
	}
	public String getProperty(String key){
		String ret = null;
		ret = mProp.getProperty(XXTEANative.encrypt(key));
		if (ret == null) {
			return ret;
		}
		ret = XXTEANative.decrypt(ret);
		return ret;
	}
	/**
	 * The default is encrypted too, so a missing key returns defValue after an encrypt/decrypt
	 * round trip, and an empty default comes back as "".
	 */
	public String getProperty(String key, String defValue){
		String ret = null;
		ret = mProp.getProperty(XXTEANative.encrypt(key),
				XXTEANative.encrypt(defValue));
		if (ret == null) {
			return ret;
		}
		ret = XXTEANative.decrypt(ret);
		return ret;
	}
	/**
	 * Returns false if the file is missing or cannot be read; entries that load are merged into
	 * the current table rather than replacing it.
	 */
	public  boolean load(){
		boolean ret = false;
		try {
			if (!FileHelper.isExists(mPropFile)) {
				return ret;
			} else {
				FileInputStream f = new FileInputStream(mPropFile);
				ret = true;
				try {
					mProp.load(f);
				} catch (Exception e) {
					ret = false;
					e.printStackTrace();
				}
				f.close();
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	public  boolean save(){
		boolean ret = false;
		// buildFilePath deletes and recreates the file, so the table is written to an empty file.
		File f = buildFilePath(mPropFile);
		if (f != null) {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(f, false);
				ret = true;
				try {
					mProp.save(fos, null);
				} catch (Exception e) {
					ret = false;
					e.printStackTrace();
				}
				fos.close();
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public  boolean setProperty(String key, String value){
		mProp.setProperty(XXTEANative.encrypt(key), XXTEANative.encrypt(value));
		return true;
	}
}
