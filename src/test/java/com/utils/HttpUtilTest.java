/*
 * Posts one text field and one file through HttpUtil.post to a local JDK HttpServer. The handler
 * records the request's Content-Type and body and answers "ok". The test then checks the multipart
 * body piece by piece.
 */
package com.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	@Test
	public void postSendsFieldsAndFileAsMultipart() throws Exception {
		// got[0] receives the Content-Type header and got[1] the body decoded as UTF-8; both are
		// set by the handler.
		String[] got = new String[2];
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort().
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			got[0] = ex.getRequestHeaders().getFirst("Content-Type");
			got[1] = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes(UTF_8));
			ex.close();
		});
		s.start();
		try {
			InputStream in = HttpUtil.post("http://127.0.0.1:" + s.getAddress().getPort() + "/up",
					Collections.singletonMap("dec", "爆料"),
					new FormFile[] { new FormFile("test.jpg", "JPEG".getBytes(UTF_8), "filedata", "application/x-jpg") });
			assertEquals("ok", new String(in.readAllBytes(), UTF_8));
		} finally {
			s.stop(0);
		}
		// Drops everything up to "boundary=". For "multipart/form-data; boundary=XYZ" this gives
		// the delimiter "--XYZ".
		String b = "--" + got[0].replaceAll(".*boundary=", "");
		assertTrue(got[0].startsWith("multipart/form-data"));
		// Expects the field part before the file part, each ending in CRLF, then the closing
		// delimiter with "--". startsWith allows any trailing bytes.
		assertTrue(got[1].startsWith(b + "\r\nContent-Disposition: form-data; name=\"dec\"\r\n\r\n爆料\r\n" + b
				+ "\r\nContent-Disposition: form-data; name=\"filedata\"; filename=\"test.jpg\"\r\n"
				+ "Content-Type: application/x-jpg\r\n\r\nJPEG\r\n" + b + "--\r\n"));
	}
}
