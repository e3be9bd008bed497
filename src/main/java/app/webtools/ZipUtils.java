/*
 * Static helpers for zip archives built on java.util.zip. unzip extracts every entry under a
 * target directory and skips entries whose resolved path leaves it. unzipTo writes file entries to
 * a single given name, zipFile packs a file or directory tree through the recursive addToZip,
 * openZipEntry streams one entry, and listZipFiles lists entry names. Each call opens and closes
 * its own streams, and nothing is shared between calls.
 */
package app.webtools;

import app.util2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static final String TAG = "ZipUtils";

    /**
     * Extracts entries in stream order, creating parent directories as needed and overwriting
     * existing files. Any exception is printed and the method returns, keeping the entries already
     * written.
     */
    public static void unzip(String zipFile, String targetDir) {
        int BUFFER = 1024;
        File unzipFile;
        try {
            // The base that isInsideDir checks every entry against, so a name such as "../x" is
            // skipped rather than written.
            File baseDir = new File(targetDir + File.separator);
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            String szName;
            while ((entry = zis.getNextEntry()) != null) {
                szName = entry.getName();
                if (entry.isDirectory()) {
                    // strip the trailing separator to get the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    unzipFile = new File(targetDir + File.separator + szName);
                    // Paths are compared in canonical form, so ".." segments are resolved first;
                    // with target /data/web, the entry "../a.txt" resolves to /data/a.txt and is
                    // skipped.
                    if (!isInsideDir(baseDir, unzipFile)) {
                        Logger.logWarn(TAG, "Skip entry outside target dir:" + entry.getName());
                        continue;
                    }
                    unzipFile.mkdirs();
                } else {
                    Logger.logInfo(TAG, targetDir + File.separator + szName);
                    unzipFile = new File(targetDir + File.separator + szName);
                    if (!isInsideDir(baseDir, unzipFile)) {
                        Logger.logWarn(TAG, "Skip entry outside target dir:" + entry.getName());
                        continue;
                    }
                    // Parent directories are created here because an archive can list a file
                    // before, or without, its directory entry.
                    if (!unzipFile.exists()) {
                        Logger.logInfo(TAG, "Create the file:" + targetDir + File.separator + szName);
                        File parent = unzipFile.getParentFile();
                        parent.mkdirs();
                        unzipFile.createNewFile();
                    }
                    // write the file to the disk
                    FileOutputStream out = new FileOutputStream(unzipFile);
                    int readedBytes;
                    byte[] buffer = new byte[BUFFER];
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies exactly one entry.
                    while ((readedBytes = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, readedBytes);
                        out.flush();
                    }
                    out.close();
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the file's canonical path lies under dir or equals it. Appending a separator to
     * base keeps a sibling such as /data/webx from matching /data/web.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        String path = file.getCanonicalPath();
        return path.startsWith(base) || (path + File.separator).equals(base);
    }


    /**
     * Writes the bytes of every file entry to targetDir/filename, so when there are several file
     * entries each overwrites the last and the final entry's bytes remain. Directory entries are
     * still created under their own names, and exceptions reach the caller.
     */
    public static void unzipTo(String zipFile, String targetDir, String filename) throws Exception {
        int BUFFER = 1024;
        File unzipFile;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry entry;
        String szName = filename;
        while ((entry = zis.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                // strip the trailing separator to get the folder name
                String dirName = entry.getName().substring(0, entry.getName().length() - 1);
                unzipFile = new File(targetDir + File.separator + dirName);
                unzipFile.mkdirs();
            } else {
                Logger.logInfo(TAG, targetDir + File.separator + szName);
                unzipFile = new File(targetDir + File.separator + szName);
                if (!unzipFile.exists()) {
                    Logger.logInfo(TAG, "Create the file:" + targetDir + File.separator + szName);
                    File parent = unzipFile.getParentFile();
                    parent.mkdirs();
                    unzipFile.createNewFile();
                }
                // write the file to the disk
                FileOutputStream out = new FileOutputStream(unzipFile);
                int readedBytes;
                byte[] buffer = new byte[BUFFER];
                while ((readedBytes = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, readedBytes);
                    out.flush();
                }
                out.close();
            }
        }
        zis.close();
    }

    /**
     * zip a file or directory
     */
    public static void zipFile(String srcFilePath, String zipFilePath) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
        File file = new File(srcFilePath);
        // Entry names are relative to the source's parent, so zipping /a/b produces names starting
        // with "b/".
        String basePath = file.getParent() + File.separator;
        String fileName = file.getName();
        addToZip(basePath, fileName, zos);
        // finish writes the archive's central directory before the underlying stream is closed.
        zos.finish();
        zos.close();
    }

    /**
     * Recurses with fileName growing by one path segment per level. An empty directory gets its
     * own entry ending in a separator so that it exists again after extraction.
     */
    private static void addToZip(String basePath, String fileName, ZipOutputStream zos) throws Exception {
        if (zos == null) {
            return;
        }
        File file = new File(basePath + fileName);
        if (file.isFile()) {
            ZipEntry entry = new ZipEntry(fileName);
            FileInputStream fis = new FileInputStream(file);
            zos.putNextEntry(entry);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            fis.close();
            zos.closeEntry();
        } else {
            String fileList[] = file.list();
            if (fileList.length <= 0) {
                ZipEntry entry = new ZipEntry(fileName + File.separator);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                addToZip(basePath, fileName + File.separator + fileList[i], zos);
            }
        }
    }

    /**
     * open the file in zip, the user is responsible to close the returned InputStream
     *
     * @param zipFilePath path of zip file
     * @param filePath    relative path of file to be open
     */
    public static InputStream openZipEntry(String zipFilePath, String filePath) throws Exception {
        // The ZipFile stays open until the returned stream is closed; the wrapper's close shuts
        // the entry stream and then the ZipFile, even if the first close throws.
        final ZipFile zfile = new ZipFile(zipFilePath);
        return new FilterInputStream(zfile.getInputStream(zfile.getEntry(filePath))) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zfile.close();
                }
            }
        };
    }

    /**
     * list the files in the zip file
     *
     * @param zipFilePath zip file path
     * @param folder      include folder (true/false)
     * @param file        include file (true/false)
     */
    public static List<File> listZipFiles(String zipFilePath, boolean folder, boolean file) throws Exception {
        // Returns entry names as relative File objects, not locations on disk, with trailing
        // separators removed from directory names. The flags decide which kinds are included;
        // folder=false with file=true gives only file names.
        List<File> resultList = new ArrayList<>();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry entry;
        String szName;
        while ((entry = zis.getNextEntry()) != null) {
            szName = entry.getName();
            if (entry.isDirectory()) {
                // strip the trailing separator to get the folder name
                szName = szName.substring(0, szName.length() - 1);
                File directory = new File(szName);
                if (folder) {
                    resultList.add(directory);
                }
            } else {
                File innerFile = new File(szName);
                if (file) {
                    resultList.add(innerFile);
                }
            }
        }
        zis.close();
        return resultList;
    }

}
