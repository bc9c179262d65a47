/*
 * File system helpers for deleting and sizing directory trees, creating and reading files, and
 * stripping characters from names. Each method stands alone, and most report failure through a
 * false, null or zero result instead of an exception.
 */
package com.mx.calnovan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public final class FileUtil {
    /**
     * Works only on directories: null, a missing path or a plain file returns false. Files are
     * deleted and subdirectories recursed into without checking their results. The result is true
     * only when the emptied directory itself is removed, so it stays false if any child could not
     * be deleted.
     */
    public static boolean deleteRecursive(File file) {
        if (file == null || !file.exists() || file.isFile()) {
            return false;
        }
        boolean delete = false;
        for (File dir : file.listFiles()) {
            if (dir.isFile()) {
                // 直接删除文件
                dir.delete();
            } else if (dir.isDirectory()) {
                // 递归删除目录中的子目录下
                deleteRecursive(dir);
            }
        }
        if (file.delete()) {
            delete = true;// 目录此时为空，可以删除
        }
        return delete;
    }

    public static boolean exists2(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Drops every character whose code is in the table (control codes 0 to 31 and nine more) and
     * keeps the rest in order; a tab (code 9) in a name simply vanishes.
     */
    public static String removeIllegalChars(String str) {
        // sorted, as required by Arrays.binarySearch
        int[] illegalChars = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 34, 42, 47, 58, 60, 62, 63, 92, 124};
        StringBuilder fileNameString = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            int c = str.charAt(i);
            if (Arrays.binarySearch(illegalChars, c) >= 0) {
                continue;
            }
            fileNameString.append((char) c);
        }
        return fileNameString.toString();
    }

    /**
     * Creates any missing parent directories and then an empty file. Returns true when the path
     * already exists or no IOException was raised, and false for a null path or an I/O error.
     */
    public static boolean createFile(String filePath) {
        if (filePath != null) {
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    File dir = file.getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    file.createNewFile();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @param fileName 文件路径
     * @return 文件内容
     */
    public static String readFileText(String fileName) {
        return readFile(new File(fileName));
    }

    /**
     * Reads the whole file in 4096-character chunks through FileReader, which decodes with the
     * platform default charset. Returns null if opening or reading fails; the finally block closes
     * the reader in either case.
     */
    public static String readFile(File file) {
        String content = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String temp = null;
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            content = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 获取目录文件大小
     */
    public static long getFileSize(File dir) {
        // Sums file lengths recursively over a directory tree; a missing path counts as 0 and a
        // plain file as its own length.
        long size = 0;
        if (dir.exists()) {
        	if (dir.isDirectory()) {
	            File[] children = dir.listFiles();
	            for (File file : children) {
	                size += getFileSize(file);
	            }
        	} else {
        		size = dir.length();
        	}
        }
        return size;
    }
}
