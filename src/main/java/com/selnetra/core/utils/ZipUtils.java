package com.selnetra.core.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.Deflater;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Zips a file tree into an archive and extracts an archive back to disk. Every call reuses one
 * copy buffer held by the instance.
 */
public class ZipUtils {

	/**
	 * buf and readBytes are shared by every call on this instance, so an instance should run one
	 * zip or unzip at a time.
	 */
	private final byte[] buf;
	private int         readBytes;

	/**
	 * Creates a new <code>ZipUtils</code> instance with a default buffer size.
	 */
	public ZipUtils() {
		// Default copy buffer of 2048 bytes.
		this(2048);
	}

	/**
	 * Creates an <code>ZipUtils</code> instance with a specified buffer size.
	 * 
	 * @param size
	 *            the buffer size to use.
	 */
	public ZipUtils(int size) {
		buf = new byte[size];
	}

	/**
	 * Returns false if the archive file can't be created, any entry fails to write or the archive
	 * can't be finished. The archive is still closed, so a partly written file can remain at
	 * toZipPath.
	 */
	public boolean doZip(String needUnZipFilePath, String toZipPath,
			boolean withParentDir, FilenameFilter filter) {
		File sourceFile = new File(needUnZipFilePath);
		// 压缩包内文件名定义
		String fileName = sourceFile.getName();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(toZipPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Entry names are written in GBK, so readers must decode names with the same charset.
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));
		// 设置压缩包的注释
		zos.setComment("comment");
		// 设置压缩包的编码方式
		zos.setEncoding("GBK");
		// 压缩算法
		zos.setMethod(ZipOutputStream.DEFLATED);
		// 压缩数据率
		zos.setLevel(Deflater.BEST_COMPRESSION);
		boolean zipResult = zipDir(sourceFile, zos, fileName, withParentDir,
				filter);
		// Close the zip stream first so its buffered data and the archive's central directory
		// reach the file.
		try {
			zos.close();
		} catch (IOException e) {
			e.printStackTrace();
			zipResult = false;
		}
		FileUtils.closeQuietly(out);
		return zipResult;
	}

	public boolean doZip(String needUnZipFilePath, String toZipPath) {
		return doZip(needUnZipFilePath, toZipPath, true, null);
	}

	/**
	 * 对给定的文件夹载行压缩
	 * 
	 * @param sourceFile
	 *            需要压缩的的文件夹
	 * @param zos
	 *            压缩包输出流
	 * @param parentFileName
	 *            压缩包内文件名称
	 */
	private boolean zipDir(File sourceFile, ZipOutputStream zos,
			String parentFileName, boolean withParentDir,
			FilenameFilter filter) {
		// 获取子文件和文件夹
		File[] listFiles = sourceFile.listFiles(filter);
		// listFiles gives null when sourceFile can't be listed. That case and an empty folder both
		// produce a single entry named by the folder path, so the folder still shows in the
		// archive.
		if (listFiles == null || listFiles.length == 0) {
			try {
				// 空文件夹（或非目录）的处理
				zos.putNextEntry(new ZipEntry(parentFileName));
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		// 递归
		else {
			InputStream is = null;
			try {
				for (File file : listFiles) {
					// 判断是否含有子目录
					if (file.isDirectory()) {
						// Subfolder entries get the parent prefix, which holds the source
						// folder's name only when withParentDir is set for the top level.
						if (zipDir(file, zos, (withParentDir ? parentFileName
								+ (parentFileName.endsWith(File.separator) ? "" : File.separator) : "")
								+ file.getName() + File.separator, true,
								filter)) {
							continue;
						}
						return false;
					} else {
						String zipFileName = file.getName();
						// 建立压缩包内的文件名称
						if (withParentDir) {
							zipFileName = parentFileName
									+ (parentFileName.endsWith(File.separator) ? "" : File.separator)
									+ zipFileName;
						}
						// 定位到该压缩条目位置，开始写入文件到压缩包中
						zos.putNextEntry(new ZipEntry(zipFileName));
						is = new FileInputStream(file);
						// 输入源文件
						while ((readBytes = is.read(buf)) > 0) {
							// 将源文件写入到zip文件中
							zos.write(buf, 0, readBytes);
						}
						// Close each source before starting the next entry so handles don't pile
						// up. The finally block closes the stream if copying throws.
						is.close();
						zos.closeEntry();
					}
				}
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				FileUtils.closeQuietly(is);
			}
		}
	}

	public boolean unzip(String zipFilePath, String unZipToPath) {
		File f = null;
		FileOutputStream out = null;

		ZipFile zipfile = null;
		InputStream is = null;
		// 根据ZIP文件创建ZipFile对象
		try {
			zipfile = new ZipFile(zipFilePath, "GBK");
			File baseDir = new File(unZipToPath + File.separator);
			// 获取ZIP文件里所有的entry
			Enumeration emu = zipfile.getEntries();
			// 遍历每一个entry
			while (emu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emu.nextElement();
				// Entry names come from the archive. The check below rejects any name that
				// resolves outside unZipToPath, such as "../x", and returns false. Entries already
				// extracted stay on disk.
				f = new File(unZipToPath + File.separator + entry.getName());
				if (!isInsideDir(baseDir, f)) {
					throw (new Exception());
				}
				// 如果entry是一个目录，则创建目录
				if (entry.isDirectory()) {
					if (!f.exists()) {
						if (!f.mkdirs()) {
							throw (new Exception());
						}
					}
				} else
				// 否则创建文件
				{
					// Create parent folders first, because an archive may list a file before its
					// directory entry or leave that entry out.
					File parent = f.getParentFile();
					if (parent != null) {
						if (!parent.exists()) {
							if (!parent.mkdirs()) {
								throw (new Exception());
							}
						}
					} else {
						throw (new Exception());
					}
					// 读取entry对应的内容，并写入到文件中
					is = zipfile.getInputStream(entry);
					out = new FileOutputStream(f);
					while ((readBytes = is.read(buf)) > 0) {
						// 将entry内容写入到文件中
						out.write(buf, 0, readBytes);
					}
				}
				// Close per entry so only one output file is open at a time.
				if (out != null) {
					out.close();
				}
				if (is != null) {
					is.close();
				}
			}
			zipfile.close();
			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			FileUtils.closeQuietly(out);
			FileUtils.closeQuietly(is);
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Canonical paths resolve "..", "." and symlinks before comparing. The separator is appended
	 * so that "/data/out2/a" doesn't pass as inside "/data/out", because the prefix checked
	 * becomes "/data/out/".
	 */
	private static boolean isInsideDir(File baseDir, File f) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String path = f.getCanonicalPath();
		if (path.equals(basePath)) {
			return true;
		}
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return path.startsWith(basePath);
	}
}
