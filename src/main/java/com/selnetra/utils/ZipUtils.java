/*
 * Packs a directory tree into a zip archive and extracts an archive into a directory, using the
 * Apache Ant zip classes with GBK-encoded entry names. doZip opens the target file, sets deflate
 * at level 9 and hands the stream to the recursive zipDir, which adds one entry per file and one
 * per empty directory. unzip walks every entry, checks that its canonical path stays inside the
 * target directory, creates parent directories and copies the bytes. Both directions share the buf
 * array and the readBytes field, so one instance must not run two operations at once. Failures are
 * printed and reported as false rather than thrown.
 */
package com.selnetra.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Copy buffer whose size is set once by the constructor, 2048 bytes by default.
     */
    private final byte[] buf;
    private int readBytes;

    public ZipUtils() {
        this(2048);
    }

    public ZipUtils(int buffer) {
        buf = new byte[buffer];
    }

    public boolean doZip(String baseDirName, String targetFileName, boolean putSourceDir, FilenameFilter filenameFilter) {
        int COMPRESSION_LEVEL = 9;
        File baseDir = new File(baseDirName);
        // Only the last path component is kept, so "/data/reports" yields "reports" and entries
        // read "reports/a.txt" when putSourceDir is set.
        String baseDirPath = baseDir.getName();

        FileOutputStream inputStream = null;
        try {
            inputStream = new FileOutputStream(targetFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(inputStream));
        out.setComment("comment");
        out.setEncoding("GBK");
        out.setMethod(ZipOutputStream.DEFLATED);
        out.setLevel(COMPRESSION_LEVEL);
        // The zipDir result is kept, but a failing close below still turns it into false, because
        // closing writes the archive's closing records.
        boolean b = zipDir(baseDir, out, baseDirPath, putSourceDir, filenameFilter);
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            b = false;
        }
        FileUtils.closeQuietly(inputStream);
        return b;
    }

    public boolean doZip(String baseDirName, String targetFileName) {
        // Includes the source folder name and applies no filter.
        return doZip(baseDirName, targetFileName, true, null);
    }

    // Writes the directory contents recursively; an empty directory gets an entry of its own.
    private boolean zipDir(File dir,
                           ZipOutputStream out,
                           String baseDirPath,
                           boolean putSourceDir,
                           FilenameFilter filenameFilter) {
        boolean success = true;
        FileInputStream is = null;
        // listFiles returns null when dir is not a readable directory; that case is handled like
        // an empty folder.
        File[] files = dir.listFiles(filenameFilter);
        try {
            if (files == null || files.length == 0) {
                // An empty folder becomes a single entry named by its own path.
                ZipEntry entry = new ZipEntry(baseDirPath);
                out.putNextEntry(entry);
                return true;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectory contents are prefixed with their path, which starts with the
                    // source folder's name only when putSourceDir is set.
                    success = zipDir(file,
                            out,
                            (putSourceDir ? childPath(baseDirPath, file.getName()) : file.getName())
                                    + File.separator,
                            true,
                            filenameFilter);
                    if (!success) {
                        return false;
                    }
                } else {
                    String fileName = file.getName();
                    if (putSourceDir) {
                        fileName = childPath(baseDirPath, fileName);
                    }
                    ZipEntry entry = new ZipEntry(fileName);
                    out.putNextEntry(entry);
                    is = new FileInputStream(file);
                    // Copies the file in buf-sized chunks until read reports no more bytes.
                    while ((readBytes = is.read(buf)) > 0) {
                        out.write(buf, 0, readBytes);
                    }
                    is.close();
                    out.closeEntry();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes a file stream left open when a read or write fails partway through a copy.
            FileUtils.closeQuietly(is);
        }
        return true;
    }

    public boolean unzip(String zipFileName, String baseDirName) {
        boolean success = false;
        ZipFile zipFile = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            zipFile = new ZipFile(zipFileName, "GBK");
            Enumeration entries = zipFile.getEntries();
            ZipEntry entry;
            File targetFile;
            // Canonical form of the target directory, the reference for the containment check on
            // each entry.
            String basePath = new File(baseDirName + File.separator).getCanonicalPath();
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                targetFile = new File(baseDirName + File.separator + entry.getName());
                // An entry such as "../x" resolves outside the base and aborts the whole
                // extraction with false; entries already written stay on disk.
                if (!isWithin(basePath, targetFile)) {
                    throw new Exception();
                }
                if (entry.isDirectory()) {
                    if (!targetFile.exists() && !targetFile.mkdirs()) {
                        throw new Exception();
                    }
                } else {
                    File baseDir = targetFile.getParentFile();
                    // A parent that cannot be found or created aborts the extraction.
                    if (baseDir == null || (!baseDir.exists() && !baseDir.mkdirs())) {
                        throw new Exception();
                    }
                    is = zipFile.getInputStream(entry);
                    os = new FileOutputStream(targetFile);
                    while ((readBytes = is.read(buf)) > 0) {
                        os.write(buf, 0, readBytes);
                    }
                    os.close();
                    // Cleared after closing so the later null check and the finally block skip it.
                    os = null;
                }
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            zipFile.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(os);
            FileUtils.closeQuietly(is);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    private static boolean isWithin(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling like "/tmp/out2/x" from passing for base
        // "/tmp/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // Equality admits an entry that resolves to the base directory itself.
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    private static String childPath(String parent, String name) {
        // Avoids a doubled separator: "reports/" plus "a.txt" gives "reports/a.txt", and "reports"
        // plus "a.txt" gets one separator inserted.
        return parent.endsWith(File.separator) ? parent + name : parent + File.separator + name;
    }
}
