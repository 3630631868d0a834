package com.lanveria.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtils {

	/**
	 * 删除指定目录下的文件及子目录
	 *
	 * @param filePath       a file or directory; a missing path is ignored
	 * @param deleteThisPath also delete filePath itself, not only its contents
	 * @throws IOException when something could not be deleted
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath)
			throws IOException {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File dir = file.getCanonicalFile();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					File inDir = new File(dir, child.getName());
					if (inDir.getCanonicalPath().equals(inDir.getAbsolutePath())) {
						deleteFolderFile(child.getPath(), true);
					} else if (!child.delete()) {
						// a symbolic link: remove the link, not what it points to
						throw new IOException("cannot delete " + child.getPath());
					}
				}
			}
		}
		if (deleteThisPath && !file.delete() && file.exists()) {
			throw new IOException("cannot delete " + filePath);
		}
	}
}
