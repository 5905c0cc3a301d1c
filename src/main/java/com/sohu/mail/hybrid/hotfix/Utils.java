/*
 * Byte-stream and file helpers: read a stream into a UTF-8 string, save a stream to disk while
 * hashing it, unpack a zip archive into a folder, and delete a file tree. Every copy runs through
 * one 8 KB loop that closes neither stream, so the callers own and close them.
 */
package com.sohu.mail.hybrid.hotfix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {

	public static String getStringFromInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		// The whole stream is held in memory before it is decoded, and the caller still has to
		// close in.
		return out.toString("UTF-8");
	}

	/**
	 * Deletes the file or folder and everything in it; a missing path is left as it is.
	 */
	public static void deleteDirectory(String path) {
		delete(new File(path));
	}

	/**
	 * Saves the stream as dir/fileName.
	 * @return the digest of what was saved by the given algorithm, in lower-case hex.
	 */
	public static String checkAndSaveFiles(InputStream in, String dir, String fileName, String algorithm)
			throws IOException, NoSuchAlgorithmException {
		new File(dir).mkdirs();
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		// DigestOutputStream hashes each byte as it is written, so the digest covers exactly the
		// saved bytes; the try block closes the file before the digest is read, and an existing
		// file of that name is overwritten.
		try (OutputStream out = new DigestOutputStream(new FileOutputStream(new File(dir, fileName)), digest)) {
			copy(in, out);
		}
		// For MD5 the pattern becomes %032x: BigInteger(1, ...) keeps the value positive, and the
		// zero padding restores leading zero bytes, so a digest starting with byte 0x0a prints as
		// 0a... and not as a 31-digit a...
		return String.format("%0" + digest.getDigestLength() * 2 + "x", new BigInteger(1, digest.digest()));
	}

	public static void unZip(String zipPath, String destDir) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			// ZipInputStream.read returns -1 at the end of the current entry, so each copy writes
			// exactly one entry into its own file.
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					copy(zip, out);
				}
			}
		}
	}

	/**
	 * listFiles gives null for a plain file or a missing path, which ends the recursion; children
	 * are removed first so each folder is already empty when its own delete runs, and a delete
	 * that fails is not reported.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}
}
