/*
 * Writes a directory tree into a zip file. zipDirectory opens the output stream, and addToZip
 * walks the tree depth-first. It adds an entry ending in "/" for each directory and a data entry
 * for each file, named by the path relative to the root.
 */
package com.mx.calnovan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

    /**
     * 压缩指定目录到 zip 文件
     * 
     * @param destFile 压缩后的zip文件路径
     * @param srcDir 要压缩的目录
     */
    public static void zipDirectory(String destFile, String srcDir) throws IOException {
        File targetFolder = new File(srcDir);
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(destFile));
        ZipUtil.addToZip(zipOutputStream, targetFolder, "");
        // Closing finishes the last entry and writes the central directory that zip readers need.
        zipOutputStream.close();
    }

    /**
     * 压缩文件或文件夹
     */
    private static void addToZip(ZipOutputStream zipOutputStream, File targetFile, final String basePath)
            throws IOException {
        // The root is passed an empty basePath, so its own entry is named "/" and its children get
        // bare names. Deeper names are joined with "/", e.g. "sub/" and then "sub/b.txt".
        if (targetFile.isDirectory()) {
            File[] file = targetFile.listFiles();
            ZipEntry zipEntry = new ZipEntry(basePath + "/");
            zipOutputStream.putNextEntry(zipEntry);
            String SUBBASE;
            if (basePath.length() == 0) {
                SUBBASE = "";
            } else {
                SUBBASE = basePath + "/";
            }
            for (int i = 0; i < file.length; i++) {
                addToZip(zipOutputStream, file[i], SUBBASE + file[i].getName());
            }
        } else {
            // putNextEntry also closes the previous entry, so no explicit closeEntry is needed;
            // the file's bytes are copied one at a time.
            ZipEntry targetZipEntry = new ZipEntry(basePath);
            zipOutputStream.putNextEntry(targetZipEntry);
            FileInputStream fileInput = new FileInputStream(targetFile);
            int tmp;
            while ((tmp = fileInput.read()) != -1) {
                zipOutputStream.write(tmp);
            }
            fileInput.close();
        }
    }
}
