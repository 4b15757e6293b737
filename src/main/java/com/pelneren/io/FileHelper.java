/*
 * Static helpers for local file work: deleting files and directory trees, reading whole files as
 * bytes or text, writing, appending, copying, moving and renaming files, measuring sizes, creating
 * nested folders and packing files into a zip archive. Most methods report failure through a
 * false, null or -1 result instead of throwing; zipFiles throws on bad arguments. Folder creation
 * and output streams find the parent folder by the last '/', so paths are expected in
 * forward-slash form. deleteAllFile and deleteFolder call each other to remove a tree depth first,
 * and moveFile is copyFile followed by deleteFile.
 */
package com.pelneren.io;

import com.pelneren.util.MyLogger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * @did 文件帮助类
 */
public class FileHelper {
	/**
	 * Log tag used when zipFiles reports an error.
	 */
	static final String TAG = "FileHelper";
	public static final String PATH_SYMBOL = "/";
	/**
	 * Chunk size in bytes for every read-and-copy loop in this class.
	 */
	private static final int READ_LEN = 1024;

	/**
	 * @did 删除文件目录
	 */
	public static boolean deleteAllFile(String path) {
		// Returns false for a missing path, and the delete result for a plain file. For a
		// directory it empties the contents but leaves the directory itself: files are deleted in
		// place and subdirectories go to deleteFolder, which calls back here. The result is true
		// only if at least one subdirectory was found, so a folder holding only files gives false
		// even when they were deleted.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isFile()) {
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				// Joins with or without a separator so that "dir" and "dir/" both give "dir/name"
				// for the child.
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					// The subdirectory path is rebuilt with PATH_SYMBOL, not File.separator.
					deleteFolder(path + PATH_SYMBOL + tempList[i]);
					flag = true;
				}
			}
		} else {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * @did 删除指定文件
	 * @param name 删除的文件全路径名称
	 */
	public static boolean deleteFile(String name) {
		// success becomes true once the path is an existing plain file and delete has been called,
		// whatever delete itself returns; directories and missing paths give false.
		boolean success = false;
		try {
			File file = new File(name);
			if (file.isFile() && file.exists()) {
				file.delete();
				success = true;
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * @did 删除指定文件
	 * @param file 删除文件的文件全路径名称
	 */
	public static boolean deleteFile(String[] file) {
		boolean success = false;
		try {
			// An empty array gives false. Any name that is not an existing file clears success,
			// but the loop still deletes the rest; for {"a.txt", "missing"}, a.txt is removed and
			// false is returned.
			success = file.length > 0;
			for (String name : file) {
				File fileItem = new File(name);
				if (fileItem.isFile() && fileItem.exists()) {
					fileItem.delete();
				} else {
					success = false;
				}
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * @did 删除文件夹
	 */
	public static boolean deleteFolder(String folderPath) {
		// The contents are emptied first because File.delete only removes an empty directory. The
		// result is true unless an exception is thrown, whether or not the deletes succeeded.
		boolean flag = false;
		try {
			deleteAllFile(folderPath);
			File fold = new File(folderPath.toString());
			fold.delete();
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * @did 转换文件大小
	 */
	public static String formatFileSize(long fileS) {
		String fileSizeString = "";
		// Below 1048576 bytes the size is shown in KB, otherwise in MB, with two decimals in the
		// default locale; 1536 gives 1.50KB and 3145728 gives 3.00MB.
		if (fileS < 1048576) {
			fileSizeString = String.format("%.2fKB", fileS / 1024f);
		} else {
			fileSizeString = String.format("%.2fMB", fileS / 1048576f);
		}
		return fileSizeString;
	}

	/**
	 * @did 读取文件转换为数组
	 */
	public static byte[] getFileBytes(String sName) {
		// Null is returned for a missing path or when reading fails; both streams are closed after
		// the try block either way.
		byte[] bResult = null;
		if (isExists(sName)) {
			ByteArrayOutputStream bos = null;
			FileInputStream is = null;
			try {
				byte[] buffer = new byte[READ_LEN];
				bos = new ByteArrayOutputStream();
				is = new FileInputStream(new File(sName));
				int iCount = 0;
				while ((iCount = is.read(buffer, 0, buffer.length)) != -1) {
					bos.write(buffer, 0, iCount);
				}
				bResult = bos.toByteArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return bResult;
	}

	/**
	 * @did 获取文件输出流
	 * @param overwrite true:删除原文件重新创建
	 * @return FileOutputStream
	 */
	public static FileOutputStream getFileOutStream(String filePath,
			boolean overwrite) {
		// With overwrite, an existing file is deleted so createNewFile makes a fresh one. Without
		// it, FileOutputStream still truncates the file on open, so overwrite changes only whether
		// the delete happens.
		FileOutputStream fout = null;
		File file = new File(filePath);
		if (overwrite && file.exists()) {
			file.delete();
		}
		// The parent folder is the text through the last '/', so "a/b/c.zip" gives "a/b/", which
		// createFolder builds if needed. With no '/', the directory path is empty and createFolder
		// ignores it.
		int lastLineIndex = filePath.lastIndexOf("/");
		String directoryPath = filePath.substring(0, lastLineIndex + 1);
		FileHelper.createFolder(directoryPath);
		try {
			file.createNewFile();
			fout = new FileOutputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null when creating or opening the file throws an IOException.
		return fout;
	}

	/**
	 * @did 获取文件大小
	 */
	public static long getFileSize(String fileName) {
		File file = new File(fileName);
		// -1 marks a missing path or a directory, so it cannot be confused with the size 0 of an
		// empty file.
		if (file.exists() && file.isFile()) {
			return file.length();
		} else {
			return -1;
		}
	}

	/**
	 * @did 获取文件列表
	 */
	public static String[] getFiles(String filePath) {
		// Null for a null, blank or missing path. A plain file passes this check, and File.list
		// then returns null for it.
		if (isExistFolder(filePath) == false) {
			return null;
		}
		File file = new File(filePath);
		return file.list();
	}

	/**
	 * @did 获取文件夹大小
	 */
	public static long getFolderSize(String folderPath) {
		// Sums file lengths by calling itself for each subdirectory. A null, missing or
		// non-directory path gives 0.
		long size = 0;
		File file = null;
		if (folderPath != null) {
			file = new File(folderPath);
		}
		if (file != null && file.isDirectory()) {
			File[] fileItem = file.listFiles();
			for (int i = 0; i < fileItem.length; i++) {
				if (fileItem[i].isDirectory()) {
					size = size
							+ getFolderSize(folderPath + PATH_SYMBOL
									+ fileItem[i].getName());
				} else {
					size = size + fileItem[i].length();
				}
			}
		}
		return size;
	}

	/**
	 * @did 判断文件夹是否存在
	 */
	public static boolean isExistFolder(String path) {
		boolean result = false;
		try {
			// A null or blank path gives false without touching the file system. The check is
			// exists(), so a plain file also counts.
			if (path != null && !path.trim().equals("")) {
				File file = new File(path);
				result = file.exists();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @did 判断指定文件是否存在
	 */
	public static boolean isExists(String name) {
		File file = new File(name);
		return file.exists();
	}

	/**
	 * @did 复制单个文件
	 * @param srcName 操作的文件名
	 * @param desName 复制后的文件名
	 */
	public static boolean copyFile(String srcName, String desName) {
		// Copies in READ_LEN chunks; try-with-resources closes both streams, and an existing
		// destination is overwritten. A missing source, or any exception, gives false.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldFile = new File(srcName);
			if (oldFile.exists()) {
				try (InputStream inStream = new FileInputStream(srcName);
						FileOutputStream fs = new FileOutputStream(desName)) {
					byte[] buffer = new byte[READ_LEN];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						fs.write(buffer, 0, byteread);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * @did 移动单个文件
	 * @param srcName 源文件名
	 * @param desName 目标文件名
	 */
	public static boolean moveFile(String srcName, String desName) {
		// The source is deleted only after a successful copy, so a failed copy leaves it in place.
		// The result is then deleteFile's.
		boolean flag = false;
		flag = copyFile(srcName, desName);
		if (flag) {
			flag = deleteFile(srcName);
		}
		return flag;
	}

	/**
	 * @did 创建文件夹
	 * @param folderPath
	 */
	public static boolean createFolder(String folderPath) {
		// Creates the folder and any missing ancestors by recursion. A trailing '/' is stripped,
		// the parent (text through the last '/') is created first, then this level with mkdir. For
		// "/a/b/", the path becomes "/a/b" and "/a/" is handled first, and so on up to an existing
		// ancestor. An existing folder returns true at once. A path with no '/' has no parent and
		// is never created.
		File file = null;
		boolean result = false;
		try {
			if (folderPath != null && !folderPath.trim().equals("")) {
				if (!isExistFolder(folderPath)) {
					folderPath = ConvFileFormat(folderPath);
					String parentPath = GetDirectoryName(folderPath);
					if (parentPath != null) {
						if (createFolder(parentPath)) {
							try {
								file = new File(folderPath);
								file.mkdir();
								result = true;
							} catch (Exception exp) {

							}
						}
					}
				} else {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @did 获取文件夹名称
	 * @param filePath 文件路径，example:/phonebook/12.gif
	 * @return Example 返回 folder/
	 */
	public static String GetDirectoryName(String filePath) {
		// Keeps the text through the last '/', so "/phonebook/12.gif" gives "/phonebook/". Null
		// input, or input with no '/', gives null.
		String directoryPath = null;
		if (filePath != null) {
			int pos = filePath.lastIndexOf('/');
			if (pos >= 0) {
				directoryPath = filePath.substring(0, pos + 1);
			}
		}
		return directoryPath;
	}

	/**
	 * @did 转换成同一系统间标准文件路径格式
	 * @param filePath 源文件路径
	 */
	public static String ConvFileFormat(String filePath) {
		String retPath = null;
		if (filePath != null) {
			// Only one trailing slash is removed, so "a//" becomes "a/".
			if (filePath.endsWith("/")) {
				retPath = filePath.substring(0, filePath.length() - 1);
			} else {
				retPath = filePath;
			}
		}
		return retPath;
	}

	/**
	 * @did 重命名文件
	 */
	public static boolean renameFile(String oldInx, String newInx) {
		// Names equal apart from case give false without renaming, and so does an existing target.
		// Otherwise the result is File.renameTo's.
		if (!oldInx.equalsIgnoreCase(newInx)) {
			File oldFile = new File(oldInx);
			File newFile = new File(newInx);
			if (newFile.exists()) {
			} else {
				return oldFile.renameTo(newFile);
			}
		}
		return false;
	}

	/**
	 * @did 改变文件权限为777
	 */
	public static void changePermission(String filename) {
		try {
			// Starts a separate chmod process through Runtime.exec and returns without waiting for
			// it.
			String command = "chmod " + "777" + " " + filename;
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param path 文件路径
	 * @param stream 写入内容流
	 */
	public static boolean writeFile(String path, InputStream stream) {
		// Replaces any existing file: it is deleted, parent folders are created, and the stream is
		// copied into a new file. The given stream is read to its end but not closed here.
		if (path == null || path.length() == 0) {
			return false;
		}
		boolean result = false;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		try {
			// 检查目录，无则创建
			String directoryPath = path.substring(0,
					path.lastIndexOf("/") + 1);
			FileHelper.createFolder(directoryPath);
			// 创建文件
			file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[READ_LEN];
			int read = 0;
			// Copies until read returns -1, writing only the bytes actually read in each chunk.
			while ((read = stream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			out.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @did write UTF8字符串to文件
	 * @param path 文件路径
	 * @param content utf-8字符串
	 */
	public static boolean appendUTF8(String path, String content) {
		// The content is encoded as UTF-8 bytes and appended, and the file is created if absent.
		// The parent folder is not created, so a missing folder gives false.
		if (path == null || content == null) {
			return false;
		}
		boolean result = true;
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file, true);
			byte[] bs = content.getBytes("UTF-8");
			fos.write(bs, 0, bs.length);
		} catch (IOException e) {
			result = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * @did 追加
	 * @param path 文件路径
	 * @param stream 写入内容流
	 */
	public static boolean appendFile(String path, InputStream stream) {
		// Appends the whole stream through a buffered PrintStream, creating the file first if
		// needed.
		if (path == null || path.length() == 0 || stream == null) {
			return false;
		}
		boolean result = true;
		File file = new File(path);

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// Rechecked because createNewFile can fail to make the file without throwing.
			if (file.exists()) {
				PrintStream out = new PrintStream(new BufferedOutputStream(
						new FileOutputStream(file, true)));
				byte[] dataBuffer = new byte[READ_LEN];
				int len;
				while ((len = stream.read(dataBuffer)) != -1) {
					out.write(dataBuffer, 0, len);
				}
				out.flush();
				out.close();
			} else {
				result = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * @did 追加文件内容
	 * @param path 文件路径
	 * @param content 写入内容
	 */
	public static boolean appendText(String path, String content) {
		// FileWriter encodes with the platform default charset, unlike appendUTF8. A failed create
		// is only printed; the open that follows then decides the result.
		boolean result = true;
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileWriter out;
		try {
			out = new FileWriter(file, true);
			out.append(content);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * @did 读文本内容
	 * @param path 文件路径
	 * @param charsetName 支持"utf-8","gb2312","gbk"等编码
	 */
	public static String readText(String path, String charsetName) {
		// Null for a missing path or any IOException. The whole file is buffered and then decoded
		// with charsetName, so an unsupported charset name also gives null.
		String text = null;
		File file = new File(path);
		if (!file.exists()) {
			return text;
		}
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[READ_LEN];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read = 0;
			while ((read = fis.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			fis.close();
			out.close();
			System.gc();
			text = new String(out.toString(charsetName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Each entry is read from zipFileDir joined with its name and stored under the bare name. The
	 * archive is written into the same folder through getFileOutStream with overwrite. The first
	 * file that fails to open or copy is logged and makes the method return false.
	 */
	public static boolean zipFiles(String zipFileDir, String zipFileName,
			List<String> fileNames) {
		// Null or empty file lists and a null archive name are rejected with an exception, not a
		// false result.
		if (zipFileName == null || fileNames == null || fileNames.size() == 0) {
			throw new IllegalArgumentException("The arguments are valid!");
		}
		if (isExistFolder(zipFileDir)) {
			createFolder(zipFileDir);
		}
		String zipPath = zipFileDir + "/" + zipFileName;
		ZipOutputStream zipOut = new ZipOutputStream(getFileOutStream(zipPath, true));
		InputStream is = null;
		byte[] buffer = new byte[READ_LEN];
		int iocount = 0;
		// Entries are written in list order. Each input stream is closed in the finally block
		// before the next file is opened.
		int leg = fileNames.size();
		for (int i = 0; i < leg; ++i) {
			try {
				String fileName = fileNames.get(i);
				String curFileName = zipFileDir + "/" + fileName;
				is = new FileInputStream(curFileName);
				zipOut.putNextEntry(new ZipEntry(fileName));
				while ((iocount = is.read(buffer)) != -1) {
					zipOut.write(buffer, 0, iocount);
				}
			} catch (Exception ex) {
				MyLogger.logE(TAG, "zipFiles " + ex.toString());
				return false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
		if (zipOut != null) {
			try {
				zipOut.close();
			} catch (Exception ignore) {
			}
		}
		return true;
	}

	/**
	 * Array form of the list version, with the same steps, naming and error handling.
	 */
	public static boolean zipFiles(String zipFileDir, String zipFileName,
			String[] fileNames) {
		if (zipFileName == null || fileNames == null || fileNames.length == 0) {
			throw new IllegalArgumentException("The arguments are valid!");
		}
		if (isExistFolder(zipFileDir)) {
			createFolder(zipFileDir);
		}
		String zipPath = zipFileDir + "/" + zipFileName;
		ZipOutputStream zipOut = new ZipOutputStream(getFileOutStream(zipPath, true));
		InputStream is = null;
		byte[] buffer = new byte[READ_LEN];
		int iocount = 0;
		for (int i = 0; i < fileNames.length; ++i) {
			try {
				String curFileName = zipFileDir + "/" + fileNames[i];
				is = new FileInputStream(curFileName);
				zipOut.putNextEntry(new ZipEntry(fileNames[i]));
				while ((iocount = is.read(buffer)) != -1) {
					zipOut.write(buffer, 0, iocount);
				}
			} catch (Exception ex) {
				MyLogger.logE(TAG, "zipFiles " + ex.toString());
				return false;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
		if (zipOut != null) {
			try {
				zipOut.close();
			} catch (Exception ignore) {
			}
		}
		return true;
	}
}
