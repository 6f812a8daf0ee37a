package stubs.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The rules of the stand-in content server that no job's test reaches. */
public class ContentServerTest {
	static final String API = "http://nsns.vendor.example/api_v2.php";

	@Before
	public void start() {
		ContentServer.ensureStarted();
	}

	@Test
	public void listSliceStopsAtTheLastItem() throws Exception {
		// column 101 holds 20 items: 16, then the last 4, then none; the head comes with the first page
		JSONObject first = get(API + "?action=list&sa=101&offset=0&count=16&uid=1");
		assertEquals(16, first.getJSONArray("list").length());
		assertTrue(first.has("head"));
		JSONObject last = get(API + "?action=list&sa=101&offset=16&count=16");
		JSONArray items = last.getJSONArray("list");
		assertEquals(4, items.length());
		assertEquals("1017", items.getJSONObject(0).getString("id"));
		assertEquals("1020", items.getJSONObject(3).getString("id"));
		assertFalse(last.has("head"));
		assertEquals(0, get(API + "?action=list&sa=101&offset=32&count=16").getJSONArray("list").length());
	}

	@Test
	public void postedCommentIsListedFirst() throws Exception {
		String list = API + "?action=commentlist&id=1005&offset=0&count=10";
		int before = Integer.parseInt(get(list).getString("totals"));
		String text = "评论" + System.nanoTime();
		assertEquals("1", post("action=wzpl&id=1005&name=" + URLEncoder.encode("测试", "UTF-8") + "&content="
				+ URLEncoder.encode(text, "UTF-8")).getString("code"));
		JSONObject after = get(list);
		assertEquals(String.valueOf(before + 1), after.getString("totals"));
		assertEquals(text, after.getJSONArray("list").getJSONObject(0).getString("content"));
		assertEquals("测试", after.getJSONArray("list").getJSONObject(0).getString("name"));
		assertEquals("0", post("action=wzpl&id=1005&name=x&content=").getString("code"));
	}

	@Test
	public void offlineZipHoldsListAndPages() throws Exception {
		String url = get("http://nsns.vendor.example/offline_zip.php?gid=3001&action=repack&mobile=android").getString("url");
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		try (ZipInputStream zip = new ZipInputStream(new URL(url + "?e=").openStream())) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				entries.put(e.getName(), zip.readAllBytes());
			}
		}
		JSONArray list = new JSONArray(new String(entries.get("list3001.json"), StandardCharsets.UTF_8));
		JSONArray album = new JSONArray(read(new URL(API + "?action=picture&gid=3001").openStream()));
		assertEquals(3, list.length());
		assertEquals(list.length() + 1, entries.size());
		for (int i = 0; i < list.length(); i++) {
			String icon = list.getJSONObject(i).getString("icon");
			assertEquals(album.getJSONObject(i + 1).getString("icon"), icon);
			assertArrayEquals(Files.readAllBytes(new File("stubs/data" + icon).toPath()),
					entries.get(FileUtils.converPathToName(icon)));
		}
	}

	static JSONObject get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		return new JSONObject(read(c.getInputStream()));
	}

	static JSONObject post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(API).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(read(c.getInputStream()));
	}

	static String read(InputStream in) throws Exception {
		try (InputStream s = in) {
			return new String(s.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
