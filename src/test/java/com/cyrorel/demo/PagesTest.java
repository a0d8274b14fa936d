/*
 * Calls NewWebviewPlugin, ScanPhotoPlugin, CutPic and SavePage through Demo's PluginManager, then
 * checks the activity or intent each starts and the answer sent back. Answers captures
 * PluginResults instead of sending them to the WebView, and exec runs one action with its
 * arguments. started builds the activity Demo launched next, so its result path can be driven with
 * receiveResult. Media registers under the MediaStore authority to answer scanFile and path
 * queries. Each test begins from startApp with mounted storage, Media registered and a fresh Demo.
 */
package com.cyrorel.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrorel.merchant.BusinessServer;
import com.neusoft.cordovaPlugins.ScanPhotoFromAlbumActivity;
import com.neusoft.cordovaPlugins.ScanPhotoFromCameraActivity;
import com.neusoft.cordovaWebviewPlugins.NewWebviewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** NewWebviewPlugin, ScanPhotoPlugin, CutPic and SavePage, called as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/**
	 * The first four bytes of the PNG signature, compared against head() of each saved file.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };
	Demo demo;

	/** Records what the plugin sends the page. */
	static class Answers extends CallbackContext {
		/**
		 * Filled by whatever thread sends a result while await reads it on the test thread; a
		 * copy-on-write list lets both proceed without locking.
		 */
		final List<PluginResult> results = new CopyOnWriteArrayList<PluginResult>();
		/**
		 * Holds execute's return value; SavePage returns false, with no answer, for a refused name
		 * or a failed write.
		 */
		boolean handled;

		Answers() {
			// Uses the static Demo.webView, so an Answers can only be built after a Demo has been
			// set up; "test" is the callback id.
			super("test", Demo.webView);
		}

		@Override
		public void sendPluginResult(PluginResult result) {
			results.add(result);
		}

		/** The first answer (the one the page sees), waiting up to 10 s. */
		PluginResult await() throws InterruptedException {
			// 500 rounds of 20 ms bound the wait at 10 s. Each round first runs the main looper's
			// pending tasks, so answers posted to the main thread arrive without real delay.
			for (int i = 0; i < 500 && results.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertFalse("no answer", results.isEmpty());
			// Later results stay in the list; a second await returns this same one, which the
			// CutPic test relies on.
			return results.get(0);
		}

		JSONObject json() throws Exception {
			return new JSONObject(await().getMessage());
		}
	}

	/**
	 * The varargs become a JSONArray in order; for example, exec("CutPic", "cutPic", uri, 3, 2)
	 * passes [uri, 3, 2].
	 */
	static Answers exec(String service, String action, Object... args) throws Exception {
		Answers answers = new Answers();
		answers.handled = Demo.webView.getPluginManager().getPlugin(service)
				.execute(action, new JSONArray(Arrays.asList(args)), answers);
		return answers;
	}

	/** The media store (absent under Robolectric): scan_file gives a content uri, query its path. */
	public static class Media extends ContentProvider {
		final List<String> paths = new ArrayList<String>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			paths.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + paths.size()));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Maps the last segment back to the list, so "1" reads paths.get(0). The projection is
			// ignored and the cursor holds one DATA row.
			cursor.addRow(new Object[] { paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1) });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startApp() {
		// External storage reads as mounted so the camera, CutPic and SavePage tests can write
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered before Demo starts so that MediaStore.scanFile and the album activity's DATA
		// query reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		demo = Robolectric.buildActivity(Demo.class).setup().get();
	}

	<T extends Activity> T started(Class<T> cls) {
		// getNextStartedActivity removes that intent from the queue, so each call takes the next
		// launch. Building the activity with the same intent carries its extras over.
		Intent intent = shadowOf(demo).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static byte[] head(File file) throws Exception {
		// Arrays.copyOf pads with zeros if the file is shorter than four bytes, so a short file
		// fails the comparison instead of throwing.
		return Arrays.copyOf(Files.readAllBytes(file.toPath()), PNG.length);
	}

	@Test
	public void newWebviewShowsThePageWithBackAndClose() throws Exception {
		// The trailing false hides the close button; the second call below omits it, and the
		// button shows.
		Answers answers = exec("NewWebviewPlugin", "newWebview", "Help", "https://localhost/help.html", false);
		NewWebviewActivity window = started(NewWebviewActivity.class);
		WebView web = window.findViewById(R.id.fullWebView);
		assertEquals("https://localhost/help.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("Help", ((TextView) window.findViewById(R.id.texttitle)).getText().toString());
		assertEquals(View.GONE, window.findViewById(R.id.btn_off).getVisibility());

		// Two history entries make canGoBack true, so the first back only steps back. After that
		// one step the left button finds no history and finishes.
		shadowOf(web).pushEntryToHistory("https://localhost/help.html"); // the user follows a link
		shadowOf(web).pushEntryToHistory("https://localhost/next.html");
		window.onBackPressed();
		assertEquals("hardware back goes back a page", 1, shadowOf(web).getGoBackInvocations());
		assertFalse(window.isFinishing());
		window.findViewById(R.id.btn_left).performClick();
		assertTrue("back with no history closes", window.isFinishing());
		assertEquals(PluginResult.Status.OK.ordinal(), answers.await().getStatus());

		answers = exec("NewWebviewPlugin", "newWebview", "Help", "https://localhost/help.html");
		window = started(NewWebviewActivity.class);
		View close = window.findViewById(R.id.btn_off);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(window.isFinishing());
		assertEquals(PluginResult.Status.OK.ordinal(), answers.await().getStatus());
	}

	@Test
	public void callAlbumAnswersThePickedImage() throws Exception {
		String stored = "/sdcard/DCIM/a.jpg";
		Uri content = MediaStore.scanFile(demo.getContentResolver(), new File(stored));
		// Each row holds the picked uri and result code, then the expected code, uri and path. A
		// content uri gets its path from Media, a file uri gives its own path, and a cancel gives
		// 200 with empty strings.
		Object[][] cases = { { content, Activity.RESULT_OK, 100, content.toString(), stored },
				{ Uri.parse("file:///sdcard/b.jpg"), Activity.RESULT_OK, 100, "file:///sdcard/b.jpg", "/sdcard/b.jpg" },
				{ null, Activity.RESULT_CANCELED, 200, "", "" } };
		for (Object[] c : cases) {
			Answers answers = exec("ScanPhotoPlugin", "callAlbum");
			ScanPhotoFromAlbumActivity album = started(ScanPhotoFromAlbumActivity.class);
			Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals("image/*", pick.getType());
			// For the cancel row, setData(null) yields a non-null Intent with no uri, which takes
			// the code 200 branch.
			shadowOf(album).receiveResult(pick, (Integer) c[1], new Intent().setData((Uri) c[0]));
			JSONObject answer = answers.json();
			assertEquals(c[2], answer.getInt("code"));
			assertEquals(c[3], answer.getJSONObject("resultData").getString("uri"));
			assertEquals(c[4], answer.getJSONObject("resultData").getString("path"));
		}
	}

	@Test
	public void callCameraAnswersThePhotoFile() throws Exception {
		for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
			Answers answers = exec("ScanPhotoPlugin", "callCamera");
			ScanPhotoFromCameraActivity camera = started(ScanPhotoFromCameraActivity.class);
			Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
			// No result data is sent. On OK the answer must still name an existing file in
			// scanPhotoFolder under external storage, while a cancel gives code 200 and an empty
			// path.
			shadowOf(camera).receiveResult(shot, result, null);
			JSONObject answer = answers.json();
			String path = answer.getJSONObject("resultData").getString("path");
			if (result == Activity.RESULT_OK) {
				assertEquals(100, answer.getInt("code"));
				File folder = new File(Environment.getExternalStorageDirectory(), "scanPhotoFolder");
				assertEquals(folder, new File(path).getParentFile());
				assertTrue(new File(path).exists());
			} else {
				assertEquals(200, answer.getInt("code"));
				assertEquals("", path);
			}
		}
	}

	@Test
	public void callScanTestSendsTheImageAndAnswersTheReply() throws Exception {
		// Closed in finally so the server shuts down even when an assertion fails.
		BusinessServer server = new BusinessServer();
		try {
			File image = new File(demo.getCacheDir(), "scan.png");
			Files.write(image.toPath(), png());
			JSONObject answer = exec("ScanPhotoPlugin", "callScanTest", image.getPath(), server.url("/upload/scan"))
					.json();
			String sent = server.received().get(0).fields.get("fileStream");
			// The uploaded fileStream is Base64 of a JPEG, starting 0xFF 0xD8, even though the
			// file on disk is a PNG.
			assertArrayEquals("a JPEG", new byte[] { (byte) 0xFF, (byte) 0xD8 },
					Arrays.copyOf(Base64.decode(sent, Base64.DEFAULT), 2));
			assertEquals("100", answer.getString("code"));
			// The answer's code is the string "100", and its result is the server's reply, whose
			// fields.fileStream equals what was sent.
			assertEquals(sent, new JSONObject(answer.getString("result")).getJSONObject("fields").getString("fileStream"));
		} finally {
			server.close();
		}
	}

	@Test
	public void cutPicCropsAndSavesTheBitmap() throws Exception {
		Answers answers = exec("CutPic", "cutPic", "content://media/external/images/media/7", 3, 2);
		Intent crop = shadowOf(demo).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		assertEquals(3, crop.getIntExtra("aspectX", 0));
		assertEquals(2, crop.getIntExtra("aspectY", 0));
		Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(demo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// A RESULT_OK crop with a Bitmap under "data" is answered with the saved PNG's path,
		// inside a PICC/CutPic folder that does not start with /mnt/sdcard.
		File saved = new File(answers.await().getStrMessage());
		assertTrue(saved.getPath(), saved.getParent().endsWith("/PICC/CutPic"));
		assertFalse(saved.getPath().startsWith("/mnt/sdcard"));
		assertArrayEquals(PNG, head(saved));

		answers = exec("CutPic", "cutPic", "content://media/external/images/media/7", 1, 1);
		crop = shadowOf(demo).getNextStartedActivityForResult().intent;
		shadowOf(demo).receiveResult(crop, Activity.RESULT_CANCELED, null);
		// A cancelled crop answers ERROR with the message "0".
		assertEquals(PluginResult.Status.ERROR.ordinal(), answers.await().getStatus());
		assertEquals("0", answers.await().getMessage());

		File folder = saved.getParentFile(); // a file takes the folder's place: nothing can be saved
		for (File old : folder.listFiles()) {
			old.delete();
		}
		// The folder is emptied first because File.delete does not remove a directory that still
		// holds files.
		folder.delete();
		Files.write(folder.toPath(), new byte[0]);
		answers = exec("CutPic", "cutPic", "content://media/external/images/media/7", 1, 1);
		crop = shadowOf(demo).getNextStartedActivityForResult().intent;
		shadowOf(demo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(PluginResult.Status.ERROR.ordinal(), answers.await().getStatus());
	}

	@Test
	public void savePageWritesThePngUnderDown() throws Exception {
		String page = Base64.encodeToString(png(), Base64.DEFAULT);
		Answers answers = exec("SavePage", "savePage", page, "shot");
		File saved = new File(answers.await().getStrMessage());
		// The name "shot" is saved as shot.png inside a folder named down.
		assertTrue(saved.getPath(), saved.getPath().endsWith("/down/shot.png"));
		assertArrayEquals(PNG, head(saved));

		answers = exec("SavePage", "savePage", page, "../shot");
		// The name "../shot" is refused: execute returns false, nothing is answered and nothing is
		// written one level up.
		assertFalse(answers.handled);
		assertTrue(answers.results.isEmpty());
		assertFalse(new File(saved.getParentFile().getParentFile(), "shot.png").exists());

		File taken = new File(saved.getParentFile(), "busy.png"); // a folder holds the name: the write fails
		taken.mkdirs();
		new File(taken, "kept").createNewFile();
		answers = exec("SavePage", "savePage", page, "busy");
		// A failed write is reported the same way as a refused name, with false and no answer.
		assertFalse(answers.handled);
		assertTrue(answers.results.isEmpty());
	}
}
