/*
 * Runs the download service inside Robolectric and checks its results and its progress values. The
 * first test downloads one archive through fileDownload. It reads duration and position through
 * the bound interface, checks the codes returned for a name already on disk and for a new name,
 * and feeds writeToSDCard a stream that fails partway. The second test writes a one-entry zip and
 * checks that ZipUtil unpacks it, then checks that it returns false for a missing archive.
 */
package com.elnoren.downloadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbefen.AppTest;
import com.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadServiceTest extends AppTest {

	@Test
	public void reportsProgressAndKeepsExistingFile() throws Exception {
		DownloadService s = Robolectric.setupService(DownloadService.class);
		// The binder from onBind is wrapped by the stub's asInterface, so the progress getters are
		// read the way a bound client would read them.
		IService b = IService.Stub.asInterface(s.onBind(null));
		String dir = "ellavel/palmtremds_galbefen/manhua/";
		assertEquals(20003, s.fileDownload("http://nsns.vendor.example/offline/manhua_3002.zip", dir, "3002.zip", 0));
		File f = new File(FileUtils.sdPath, "manhua/3002.zip");
		assertTrue(f.length() > 0);
		// After a finished download, duration and current position both equal the saved file's
		// length, so progress reads as complete.
		assertEquals(f.length(), b.getDuration());
		assertEquals(f.length(), b.getCurrentPosition());
		// These two calls use the same unreachable URL and differ only in file name, so the codes
		// 20005 and 20001 separate a target name that already exists from a new one.
		assertEquals(20005, s.fileDownload("http://nsns.vendor.example/none.zip", dir, "3002.zip", 0));
		assertEquals(20001, s.fileDownload("http://nsns.vendor.example/none.zip", dir, "x.zip", 0));
		// a read that fails partway leaves no file behind
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[10]), new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		// The stream gives ten zero bytes and then throws, so the failure comes after writing has
		// begun. writeToSDCard returns null instead of throwing, and the next line checks that no
		// partial file is left.
		assertNull(s.writeToSDCard(dir, "y.zip", broken, 0));
		assertFalse(new File(FileUtils.sdPath, "manhua/y.zip").exists());
	}

	@Test
	public void zipUtilUnzipsIntoDest() throws Exception {
		File dir = Files.createTempDirectory("z").toFile(), zip = new File(dir, "a.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			z.putNextEntry(new ZipEntry("p/1.txt"));
			z.write("hi".getBytes());
		}
		// Entry paths keep their folders, so p/1.txt is unpacked to out/p/1.txt under the
		// destination.
		assertTrue(new ZipUtil(3).unZip(zip.getPath(), dir + "/out"));
		assertEquals("hi", new String(Files.readAllBytes(new File(dir, "out/p/1.txt").toPath())));
		// An archive path that does not exist gives false rather than an exception.
		assertFalse(new ZipUtil(3).unZip(dir + "/none.zip", dir + "/out"));
	}
}
