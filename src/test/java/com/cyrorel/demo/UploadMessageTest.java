/*
 * Runs each UploadMessage action against a local BusinessServer and compares the request it
 * received with the answer the page got. start builds a Demo, since exec and Answers use the
 * static Demo.webView, then opens the server and writes nine distinct photo files; stop closes the
 * server after every test. lastWithPhotos checks that the server's newest request carried the
 * first count photos, in order, as uploadFile parts.
 */
package com.cyrorel.demo;

import static com.cyrorel.demo.PagesTest.exec;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyrorel.merchant.BusinessServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** UploadMessage sends fields and photos to the business server. */
@RunWith(RobolectricTestRunner.class)
public class UploadMessageTest {
	BusinessServer server;
	/**
	 * Nine, because one row below uploads all of them.
	 */
	File[] photos = new File[9];

	@Before
	public void start() throws Exception {
		Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
		server = new BusinessServer();
		for (int i = 0; i < photos.length; i++) {
			photos[i] = new File(demo.getCacheDir(), "photo" + i + ".jpg");
			byte[] bytes = new byte[100 + i];
			// Photo i has 100 + i bytes with byte i set to i. A part sent in the wrong slot or cut
			// short therefore fails the byte comparison; photo0 is 100 zero bytes.
			bytes[i] = (byte) i;
			Files.write(photos[i].toPath(), bytes);
		}
	}

	@After
	public void stop() {
		server.close();
	}

	/** The server's last request, checked to carry these photos as uploadFile parts. */
	BusinessServer.Received lastWithPhotos(int count) throws Exception {
		List<BusinessServer.Received> received = server.received();
		BusinessServer.Received got = received.get(received.size() - 1);
		List<byte[]> files = got.files.get("uploadFile");
		// The number of parts must match exactly, not just cover the expected photos.
		assertEquals(count, files.size());
		for (int i = 0; i < count; i++) {
			assertArrayEquals(Files.readAllBytes(photos[i].toPath()), files.get(i));
		}
		return got;
	}

	@Test
	public void eachActionSendsItsFieldsAndPhotosAndAnswersTheReply() throws Exception {
		// Each row is the action, the photo count, then field name and value pairs;
		// uploadProblemMessage runs once with 1 photo and once with 9.
		String[][] rows = {
				{ "uploadMessage", "1", "id", "7", "mail", "m", "province", "LN", "birthday", "b",
						"occupation", "cook", "sex", "1", "introduction", "hi", "create_datetime", "t" },
				{ "uploadProblemMessage", "1", "id", "7", "name", "xr", "filetype", "2", "tirq", "t",
						"jcjg", "ok" },
				{ "uploadProblemMessage", "9", "id", "7", "name", "xr", "filetype", "2", "tirq", "t",
						"jcjg", "ok" },
				{ "uploadConsultMessage", "3", "consultID", "c1", "tptype", "1" },
				{ "uploadHouseKeeperMessage", "2", "consultID", "c2", "tptype", "2" },
				{ "uploadImageMessage", "1", "loginName", "li" },
				{ "uploadFamousDoctorImage", "1", "receive_userid", "u1", "receive_doctorid", "d1", "messagetypeid", "3" },
				{ "uploadHouseKeeperConsulatationImage", "1", "housekeeperUserId", "h1", "userId", "u1", "contentType",
						"2", "sendUserId", "u1", "content", "\u4f60\u597d" } };
		for (String[] row : rows) {
			String action = row[0];
			int count = Integer.parseInt(row[1]);
			JSONObject data = new JSONObject().put("httpUrl", server.url("/upload/" + action));
			Map<String, String> want = new TreeMap<String, String>();
			for (int i = 2; i < row.length; i += 2) {
				data.put(row[i], row[i + 1]);
				// uploadMessage sends the page's "id" as "userId", while every other action keeps
				// its names. httpUrl never enters want, so it must not arrive as a field.
				want.put(action.equals("uploadMessage") && row[i].equals("id") ? "userId" : row[i], row[i + 1]);
			}
			JSONArray urls = new JSONArray();
			for (int i = 0; i < count; i++) {
				urls.put(photos[i].getPath());
			}
			// Data and photo paths go in as JSON strings. The answer is the server's reply, whose
			// fields must equal what the server received.
			String page = exec("UploadMessage", action, data.toString(), urls.toString()).await().getStrMessage();
			BusinessServer.Received got = lastWithPhotos(count);
			assertEquals(action, want, new TreeMap<String, String>(got.fields));
			assertEquals(action, new JSONObject(got.fields).toString(),
					new JSONObject(page).getJSONObject("fields").toString());
		}

		JSONObject scan = new JSONObject().put("scanImgUrl", photos[0].getPath())
				.put("httpUrl", server.url("/upload/scan"));
		// Here the JSONObject itself is the argument. The request carries no fields and one file,
		// and the reply lists [100] for uploadFile, matching the 100-byte photo0.
		String page = exec("UploadMessage", "uploadScanImage", scan).await().getStrMessage();
		assertEquals(0, lastWithPhotos(1).fields.size());
		assertEquals("[100]", new JSONObject(page).getJSONObject("files").getJSONArray("uploadFile").toString());

		JSONObject lost = new JSONObject().put("httpUrl", server.url("/nowhere")).put("housekeeperUserId", "h1")
				.put("userId", "u1").put("contentType", "2").put("sendUserId", "u1").put("content", "c");
		PluginResult error = exec("UploadMessage", "uploadHouseKeeperConsulatationImage", lost.toString(),
				new JSONArray().put(photos[0].getPath()).toString()).await();
		assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
		// An unknown path answers ERROR with the HTTP status "404" as its message.
		assertEquals("404", error.getMessage());
	}

	@Test
	public void eachUploadAnswersItsOwnCallerAndReportsFailures() throws Exception {
		JSONObject consult = new JSONObject().put("httpUrl", server.url("/upload/consult")).put("tptype", "1");
		String one = new JSONArray().put(photos[0].getPath()).toString();
		// put changes consult between calls, but toString fixes c1 and c2 at call time. Both
		// uploads are in flight together, and each answer reaches its own caller exactly once.
		PagesTest.Answers first = exec("UploadMessage", "uploadConsultMessage", consult.put("consultID", "c1").toString(), one);
		PagesTest.Answers second = exec("UploadMessage", "uploadConsultMessage", consult.put("consultID", "c2").toString(), one);
		assertEquals("c1", new JSONObject(first.await().getStrMessage()).getJSONObject("fields").getString("consultID"));
		assertEquals("c2", new JSONObject(second.await().getStrMessage()).getJSONObject("fields").getString("consultID"));
		assertEquals(1, first.results.size());

		PluginResult notFound = exec("UploadMessage", "uploadConsultMessage",
				consult.put("httpUrl", server.url("/nowhere")).toString(), one).await();
		assertEquals(PluginResult.Status.ERROR.ordinal(), notFound.getStatus());
		assertEquals("404", notFound.getMessage());
		String gone = new JSONArray().put(new File(photos[0].getParentFile(), "gone.jpg").getPath()).toString();
		PluginResult missing = exec("UploadMessage", "uploadConsultMessage", consult.toString(), gone).await();
		assertEquals(PluginResult.Status.ERROR.ordinal(), missing.getStatus());
	}

	@Test
	public void oneCardExamineAnswersTheServersCode() throws Exception {
		JSONObject data = new JSONObject().put("httpUrl", server.url("/upload/examine")).put("user_id", "u1")
				.put("name", "Li").put("one_card_no", "9").put("sex", "1").put("mobile", "139")
				.put("card_type", "1").put("card_no", "2101").put("examine_type", "ct");
		for (String name : new String[] { "Li", "" }) {
			data.put("name", name);
			// This action takes the two photo paths as separate arguments rather than as a JSON
			// array.
			JSONObject answer = exec("UploadMessage", "uploadOneCardExamine", data.toString(), photos[0].getPath(),
					photos[1].getPath()).json();
			BusinessServer.Received got = lastWithPhotos(2);
			// Eight fields means every key of data except httpUrl, the empty name included.
			assertEquals(8, got.fields.size());
			assertEquals(name, got.fields.get("name"));
			assertEquals("server code 0 -> 0, else 1", name.isEmpty() ? 1 : 0, answer.getInt("code"));
		}
	}
}
