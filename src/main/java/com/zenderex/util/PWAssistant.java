/*
 * Process-wide helpers behind one lazily made instance. mgetpathsize sums file lengths breadth
 * first from a queue rather than by recursion, so a deep tree does not deepen the stack. mkillme
 * stops walks by raising a shared counter that each walk compares with the value it read when it
 * began. getlionrule reads a whole file into memory before decoding it.
 */
package com.zenderex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File helpers of the scan: folder sizes, a stop for the size walks under way, and the rule
 * file's text.
 */
public class PWAssistant {
	private static PWAssistant instance;

	/**
	 * Raised by mkillme; a size walk that sees it change stops.
	 */
	private final AtomicInteger killCount = new AtomicInteger(0);

	public static PWAssistant getInstance() {
		if (instance == null) {
			synchronized (PWAssistant.class) {
				if (instance == null) {
					instance = new PWAssistant();
				}
			}
		}
		return instance;
	}

	/**
	 * Stops the size walks that are running now; later walks are not affected.
	 */
	public void mkillme() {
		killCount.incrementAndGet();
	}

	/**
	 * Total length of the files under path, or the file's own length. A stopped walk returns
	 * what it has counted so far.
	 */
	public long mgetpathsize(String path) {
		// Read once when the walk starts; the loop compares against it before each entry, so a
		// stop takes effect within one listFiles call.
		int kill = killCount.get();
		long size = 0;
		ArrayDeque<File> pending = new ArrayDeque<File>();
		pending.add(new File(path));
		while (!pending.isEmpty()) {
			if (kill != killCount.get()) {
				break;
			}
			File f = pending.poll();
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				// An unreadable directory gives null and counts as 0 bytes.
				if (files != null) {
					for (File child : files) {
						pending.add(child);
					}
				}
			} else {
				// length() is 0 for a path that does not exist, so a missing path gives a total of
				// 0.
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * The rule file's text as it is stored.
	 */
	public String getlionrule(String filePath) throws IOException {
		// Closed in finally, so the stream is released when a read fails too; the IOException
		// still reaches the caller.
		InputStream in = new FileInputStream(filePath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			// Decoding only after all bytes are in keeps a multi-byte character split across two
			// 4096-byte reads whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
