/*
 * Deletes a file or a whole directory tree, depth first.
 */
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
		File file = new File(filePath);
		if (file.isDirectory()) {
			// Contents go first, because a directory that still holds entries cannot be deleted.
			for (File child : file.listFiles()) {
				deleteFolderFile(child.getPath(), true);
			}
		}
		// A failed delete throws only if the path still exists, so a path that is already missing
		// passes.
		if (deleteThisPath && !file.delete() && file.exists()) {
			throw new IOException("cannot delete " + filePath);
		}
	}
}
