/*
 * Posts locally stored photos, together with text form fields, to a server as multipart/form-data
 * and hands the server's reply back to the JavaScript caller. execute picks an upload routine by
 * action name and passes it the raw argument strings. Each routine copies the current callback,
 * then does all JSON parsing, file opening and HTTP work inside a task on Cordova's thread pool.
 * Every routine turns its photo paths into files through pathTransform followed by stripping
 * "file:", attaches the WebView's cookies for the target URL, and compares the status with 200 to
 * choose a success or error reply. The callback field is the only state shared across calls; it is
 * read on the calling thread before each task is queued.
 */
package org.apache.cordova.uploadmessage;

import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each upload task builds a fresh HttpClient, so no connection or client-side cookie state carries
 * from one upload to the next; the only cookies sent are the ones the WebView's CookieManager
 * holds for the target URL.
 */
public class UploadMessage extends CordovaPlugin {
	// The latest call's callback: each upload keeps its own, since the next call replaces this.
	private CallbackContext callbackContext = null;

	/**
	 * Dispatches on the action name. For most actions args[0] is the text of a JSON object holding
	 * httpUrl plus the form fields, and args[1] is the text of a JSON array of photo paths; both
	 * stay unparsed here. Returns false only when reading args throws on this thread, for example
	 * when args has one element and getString(1) fails. Errors inside an upload are reported later
	 * through the callback, after this method has already returned true.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		try {
			// Must be stored before dispatch: each routine reads this field synchronously, before
			// execute returns, and keeps its own copy for the worker task.
			this.callbackContext = callbackContext;
			if (action.equals("uploadMessage")) {
				// Only the two strings are pulled out here; JSONException from a bad postData or
				// photo list surfaces later inside the worker task, not as a false return.
				uploadMessage(args.getString(0), args.getString(1));
			} else if (action.equals("uploadProblemMessage")) {
				uploadProblemMessage(args.getString(0), args.getString(1));
			} else if (action.equals("uploadConsultMessage")) {
				uploadConsultMessage(args.getString(0), args.getString(1));
			} else if (action.equals("uploadHouseKeeperMessage")) {
				uploadHouseKeeperMessage(args.getString(0), args.getString(1));
			} else if (action.equals("uploadImageMessage")) {
				uploadImageMessage(args.getString(0), args.getString(1));
			} else if (action.equals("uploadFamousDoctorImage")) {
				uploadFamousDoctorImage(args.getString(0), args.getString(1));
			} else if (action.equals("uploadHouseKeeperConsulatationImage")) { //上传照片
				uploadHouseKeeperConsulatationImage(args.getString(0),
						args.getString(1));
			} else if (action.equals("uploadScanImage")) { //扫描病例
				// This action instead takes a JSON object at args[0] and reads its keys with
				// optString, which does not throw when a key is absent; getJSONObject(0) still
				// throws if args[0] is not an object, and execute then returns false.
				String scanImgUrl = args.getJSONObject(0).optString("scanImgUrl");
				String httpUrl = args.getJSONObject(0).optString("httpUrl");
				// The target URL and the single photo path are passed as plain strings, not as
				// JSON texts like the other routines receive.
				uploadToScanPhoto(scanImgUrl, httpUrl);
				return true;
			} else if (action.equals("uploadOneCardExamine")) { //上传检查报告
				// Three strings: the form-data object text and two separate photo paths, not a
				// JSON array of paths.
				uploadOneCardExamine(args.getString(0), args.getString(1), args.getString(2));
				return true;
			}

		} catch (Exception ex) {
			// Returning false tells Cordova the action was not handled; this path is taken only
			// for exceptions raised while reading args, since the uploads themselves run on
			// another thread.
			return false;
		}
		// Also reached for an action name that matches none of the branches; the callback is then
		// never used.
		return true;

	}

	/**
	 * Sends consultID and tptype with one to three photos. postData must contain httpUrl,
	 * consultID and tptype: getString throws JSONException for any missing key, and the catch
	 * below turns that into an error reply carrying the exception text.
	 */
	private void uploadConsultMessage(final String postData,
			final String Urls) throws HttpException, IOException, JSONException {
		// Copied before the task is queued, because run() executes later on a pool thread, after
		// execute may already have stored a newer context for another call.
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// The length of this array alone selects the branch below, e.g.
					// ["/sdcard/a.jpg","/sdcard/b.jpg"] takes the two-photo branch.
					final JSONArray urls = new JSONArray(Urls);
					JSONObject data = new JSONObject(postData);
					String businessUrl = data.getString("httpUrl");
					String consultID = data.getString("consultID");
					String tptype = data.getString("tptype");

					HttpClient httpClient = new HttpClient();
					// Sets the client's default content charset to UTF-8, which applies wherever
					// no charset is stated, including when the response body is decoded into a
					// string.
					httpClient.getParams().setParameter(
							"http.protocol.content-charset", "UTF-8");
					String retVal = "";
					int resultCode = 0;

					if (urls.length() == 1) {
						// Every entry must be a JSON string; the cast accepts no other element
						// type.
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						// The FilePart constructor opens the file's metadata and throws
						// FileNotFoundException when the path does not name a readable file; that
						// is answered by the matching catch below.
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						// The content type is fixed to image/jpeg whatever format the file
						// actually has.
						otherFilePart.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("consultID",
								consultID);
						StringPart stringPart1 = new StringPart("tptype",
								tptype);
						// StringPart encodes in US-ASCII unless told otherwise, so without these
						// calls any non-ASCII characters in the values would not reach the server
						// intact.
						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						// Parts are written to the body in array order: the photo first, then
						// consultID and tptype.
						Part[] parts = { otherFilePart, stringPart0,
								stringPart1 };
						PostMethod post = new PostMethod(businessUrl);
						// The entity takes the method's params so its multipart settings, such as
						// the boundary, come from the same parameter set as the request.
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						// getCookie returns null when the WebView holds no cookie for this URL, so
						// the header is added only when there is something to send.
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						// Blocks this pool thread until the server answers and returns the HTTP
						// status code; network failures surface as HttpException or IOException.
						resultCode = httpClient.executeMethod(post);
						// Read right after execution, before the method object goes out of scope;
						// decoded with the response's stated charset or the UTF-8 default set
						// above.
						retVal = post.getResponseBodyAsString();
						// The tag's digit matches the number of photos in this branch.
						Log.i("1--------", retVal);

					} 
					else if (urls.length() == 2) {//2张照片

						// Same per-photo steps as the single-photo branch, repeated for urls[0]
						// and urls[1].
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("consultID",
								consultID);
						StringPart stringPart1 = new StringPart("tptype",
								tptype);
						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						// The second photo follows the two text fields; both file parts share the
						// name uploadFile, so the server receives that field twice, in this order.
						Part[] parts = { otherFilePart, stringPart0,
								stringPart1, otherFilePart1 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("2--------", retVal);
					} else if (urls.length() == 3) {
						// Three photos: urls[0], urls[1] and urls[2], each put through
						// pathTransform and the "file:" removal.
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);

						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						String photoUrl2 = (String) urls.get(2);
						photoUrl2 = pathTransform(photoUrl2);
						photoUrl2 = photoUrl2.replace("file:", "");
						File photoFile2 = new File(photoUrl2);
						FilePart otherFilePart2 = new FilePart("uploadFile",
								photoFile2);
						otherFilePart2.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("consultID",
								consultID);
						StringPart stringPart1 = new StringPart("tptype",
								tptype);
						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						// Order in the body: photo 0, consultID, tptype, photo 1, photo 2.
						Part[] parts = { otherFilePart, stringPart0,
								stringPart1, otherFilePart1, otherFilePart2 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("3--------", retVal);
					}
					// 0: nothing was sent, as this upload takes no such photo count
					if (resultCode == 200) {
						// retVal is whatever body the server returned, passed to JavaScript
						// unchanged as a string.
						callbackContext.success(retVal);
					} else {
						// Any status other than exactly 200, e.g. 201 or 302, goes to the error
						// callback as the bare status number, with the body discarded.
						callbackContext.error(resultCode);
					}
				} catch (UnsupportedEncodingException e) {
					// Each catch prints the trace and answers with the exception text, so every
					// failure listed here still gives the caller one error reply.
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (HttpException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (IOException e) {
					// IOException is caught last because FileNotFoundException,
					// UnsupportedEncodingException and HttpException all extend it; Java rejects a
					// catch for a subclass placed after its superclass.
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			}

		});
	}

	/**
	 * Body matches uploadConsultMessage step for step, with the same required keys, the same
	 * one-to-three photo limit and the same part order; only the action name that reaches it
	 * differs.
	 */
	private void uploadHouseKeeperMessage(final String postData,
			final String Urls) throws HttpException, IOException, JSONException {
		// Taken here, on the thread running execute, so this upload keeps answering the call that
		// started it.
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// Parsed inside the task, so a malformed list is reported through
					// callbackContext.error rather than by execute returning false.
					final JSONArray urls = new JSONArray(Urls);
					JSONObject data = new JSONObject(postData);
					String businessUrl = data.getString("httpUrl");
					String consultID = data.getString("consultID");
					String tptype = data.getString("tptype");

					HttpClient httpClient = new HttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.content-charset", "UTF-8");
					String retVal = "";
					int resultCode = 0;

					// A list of length 0, or more than 3, matches none of these branches and
					// leaves resultCode at its initial value.
					if (urls.length() == 1) {
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("consultID",
								consultID);
						StringPart stringPart1 = new StringPart("tptype",
								tptype);
						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						// Single photo followed by consultID and tptype, the same layout as in
						// uploadConsultMessage.
						Part[] parts = { otherFilePart, stringPart0,
								stringPart1 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						// The header name is lowercase; HTTP header names are case-insensitive.
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("1--------", retVal);

					} else if (urls.length() == 2) {
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("consultID",
								consultID);
						StringPart stringPart1 = new StringPart("tptype",
								tptype);
						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						// Both file parts are named uploadFile; the server must accept a repeated
						// field to see both photos.
						Part[] parts = { otherFilePart, stringPart0,
								stringPart1, otherFilePart1 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("2--------", retVal);
					} else if (urls.length() == 3) {
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);

						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						String photoUrl2 = (String) urls.get(2);
						photoUrl2 = pathTransform(photoUrl2);
						photoUrl2 = photoUrl2.replace("file:", "");
						File photoFile2 = new File(photoUrl2);
						FilePart otherFilePart2 = new FilePart("uploadFile",
								photoFile2);
						otherFilePart2.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("consultID",
								consultID);
						StringPart stringPart1 = new StringPart("tptype",
								tptype);
						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						// Five parts: photo 0, consultID, tptype, photo 1, photo 2.
						Part[] parts = { otherFilePart, stringPart0,
								stringPart1, otherFilePart1, otherFilePart2 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("3--------", retVal);
					}
					// 0: nothing was sent, as this upload takes no such photo count
					if (resultCode == 200) {
						callbackContext.success(retVal);
					} else {
						// The caller receives only the status number here, not the response body.
						callbackContext.error(resultCode);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (HttpException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			}

		});
	}

	/**
	 * Sends loginName with exactly one photo; postData must hold httpUrl and loginName.
	 */
	private void uploadImageMessage(final String postData, final String Urls)
			throws HttpException, IOException, JSONException {
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// Only a one-element list is sent; e.g. two paths match no branch and no
					// request is made.
					final JSONArray urls = new JSONArray(Urls);
					JSONObject data = new JSONObject(postData);
					String businessUrl = data.getString("httpUrl");
					String loginName = data.getString("loginName");

					HttpClient httpClient = new HttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.content-charset", "UTF-8");
					String retVal = "";
					int resultCode = 0;

					if (urls.length() == 1) {
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						// loginName is the only text field sent with the photo.
						StringPart stringPart0 = new StringPart("loginName",
								loginName);
						stringPart0.setCharSet("UTF-8");
						// Two parts: the photo, then loginName.
						Part[] parts = { otherFilePart, stringPart0 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						// Runs on the pool thread, so a slow server delays only this task, not the
						// WebView.
						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("1--------", retVal);

					}
					// 0: nothing was sent, as this upload takes no such photo count
					if (resultCode == 200) {
						callbackContext.success(retVal);
					} else {
						// Also the answer when the list length is not 1, since resultCode is then
						// still 0.
						callbackContext.error(resultCode);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (HttpException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			}

		});
	}

	/**
	 * Sends eight text fields read from postData with exactly one photo; each of the nine keys,
	 * httpUrl included, must be present or getString throws JSONException, which is reported
	 * through the error callback.
	 */
	public void uploadMessage(final String postData, final String Urls)
			throws HttpException, IOException, JSONException {
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					final JSONArray urls = new JSONArray(Urls);
					JSONObject data = new JSONObject(postData);

					String businessUrl = data.getString("httpUrl");
					// The value under key "id" is sent below under the form name "userId"; every
					// other field keeps its key as its form name.
					String id = data.getString("id");
					String mail = data.getString("mail");
					String province = data.getString("province");
					String birthday = data.getString("birthday");
					String occupation = data.getString("occupation");
					String sex = data.getString("sex");
					String introduction = data.getString("introduction");
					String create_datetime = data.getString("create_datetime");

					HttpClient httpClient = new HttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.content-charset", "UTF-8");
					String retVal = "";
					int resultCode = 0;
					// Exactly one path is handled; any other length sends nothing.
					if (urls.length() == 1) {
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						// Form name "userId" carries the postData "id" value.
						StringPart stringPart0 = new StringPart("userId", id);
						StringPart stringPart1 = new StringPart("mail", mail);
						StringPart stringPart2 = new StringPart("province",
								province);
						StringPart stringPart3 = new StringPart("birthday",
								birthday);
						StringPart stringPart4 = new StringPart("occupation",
								occupation);
						StringPart stringPart5 = new StringPart("sex", sex);
						StringPart stringPart6 = new StringPart("introduction",
								introduction);
						StringPart stringPart7 = new StringPart(
								"create_datetime", create_datetime);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");
						stringPart5.setCharSet("UTF-8");
						stringPart6.setCharSet("UTF-8");
						// Body order: photo, userId, mail, province, birthday, occupation, sex,
						// introduction, create_datetime.
						Part[] parts = { otherFilePart, stringPart0,
								stringPart1, stringPart2, stringPart3,
								stringPart4, stringPart5, stringPart6,
								stringPart7 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						// A network failure here throws out of the try, so the status check below
						// is skipped and the catch sends the exception text instead.
						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("1--------", retVal);
					}
					// 0: nothing was sent, as this upload takes no such photo count
					if (resultCode == 200) {
						// The reply body is returned as a plain string; parsing it is left to the
						// JavaScript side.
						callbackContext.success(retVal);
					} else {
						callbackContext.error(resultCode);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (HttpException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			}

		});
	}

	/**
	 * Sends name, filetype, tirq, jcjg and id with one to nine photos. Branches differ only in how
	 * many file parts they build: the first photo always leads the body, the five text fields
	 * follow it, and any further photos come after them.
	 */
	public void uploadProblemMessage(final String postData, final String Urls)
			throws HttpException, IOException, JSONException {
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// The array's length chooses the branch; a count of 0 or above 9 matches none,
					// so no request is made.
					final JSONArray urls = new JSONArray(Urls);
					JSONObject data = new JSONObject(postData);

					String businessUrl = data.getString("httpUrl");
					String id = data.getString("id");
					String name = data.getString("name");
					String filetype = data.getString("filetype");
					String tirq = data.getString("tirq");
					// All six keys, httpUrl included, are required; a missing one throws before
					// any file is opened.
					String jcjg = data.getString("jcjg");

					HttpClient httpClient = new HttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.content-charset", "UTF-8");
					String retVal = "";
					int resultCode = 0;
					// One photo: parts are photo, name, filetype, tirq, jcjg, id.
					if (urls.length() == 1) { // 1张照片
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("name", name);
						StringPart stringPart1 = new StringPart("filetype",
								filetype);
						StringPart stringPart2 = new StringPart("tirq", tirq);
						StringPart stringPart3 = new StringPart("jcjg", jcjg);
						// Key "id" keeps the form name "id" here, unlike uploadMessage, which
						// sends it as userId.
						StringPart stringPart4 = new StringPart("id", id);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");

						// The text fields sit between the first photo and any later ones; changing
						// this order changes the multipart body the server receives.
						Part[] parts = { otherFilePart, stringPart0 ,
								stringPart1, stringPart2, stringPart3,
								stringPart4 };

						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("1--------", retVal);
					} else if (urls.length() == 2) { // 2张照片
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("name", name);
						StringPart stringPart1 = new StringPart("filetype",
								filetype);
						StringPart stringPart2 = new StringPart("tirq", tirq);
						StringPart stringPart3 = new StringPart("jcjg", jcjg);
						StringPart stringPart4 = new StringPart("id", id);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");

						// Seven parts: photo 0, the five text fields, then photo 1.
						Part[] parts = { otherFilePart, stringPart0 ,
								stringPart1, stringPart2, stringPart3,
								stringPart4, otherFilePart1 };

						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("2--------", retVal);
					} else if (urls.length() == 3) { // 3张照片
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						String photoUrl2 = (String) urls.get(2);
						photoUrl2 = pathTransform(photoUrl2);
						photoUrl2 = photoUrl2.replace("file:", "");
						File photoFile2 = new File(photoUrl2);
						FilePart otherFilePart2 = new FilePart("uploadFile",
								photoFile2);
						otherFilePart2.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("name", name);
						StringPart stringPart1 = new StringPart("filetype",
								filetype);
						StringPart stringPart2 = new StringPart("tirq", tirq);
						StringPart stringPart3 = new StringPart("jcjg", jcjg);
						StringPart stringPart4 = new StringPart("id", id);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");

						// Body order for three photos: photo 0, name, filetype, tirq, jcjg, id,
						// photo 1, photo 2.
						Part[] parts = { otherFilePart, stringPart0 ,
								stringPart1, stringPart2, stringPart3,
								stringPart4, otherFilePart1, otherFilePart2 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("3--------", retVal);
					} else if (urls.length() == 4) { // 4张照片
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						String photoUrl2 = (String) urls.get(2);
						photoUrl2 = pathTransform(photoUrl2);
						photoUrl2 = photoUrl2.replace("file:", "");
						File photoFile2 = new File(photoUrl2);
						FilePart otherFilePart2 = new FilePart("uploadFile",
								photoFile2);
						otherFilePart2.setContentType("image/jpeg");

						String photoUrl3 = (String) urls.get(3);
						photoUrl3 = pathTransform(photoUrl3);
						photoUrl3 = photoUrl3.replace("file:", "");
						File photoFile3 = new File(photoUrl3);
						FilePart otherFilePart3 = new FilePart("uploadFile",
								photoFile3);
						otherFilePart3.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("name", name);
						StringPart stringPart1 = new StringPart("filetype",
								filetype);
						StringPart stringPart2 = new StringPart("tirq", tirq);
						StringPart stringPart3 = new StringPart("jcjg", jcjg);
						StringPart stringPart4 = new StringPart("id", id);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");

						// Nine parts for four photos: photo 0, five text fields, then photos 1, 2
						// and 3.
						Part[] parts = { otherFilePart, stringPart0 ,
								stringPart1, stringPart2, stringPart3,
								stringPart4, otherFilePart1, otherFilePart2,
								otherFilePart3 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("4--------", retVal);
					} else if (urls.length() == 5) { // 5张照片
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						String photoUrl2 = (String) urls.get(2);
						photoUrl2 = pathTransform(photoUrl2);
						photoUrl2 = photoUrl2.replace("file:", "");
						File photoFile2 = new File(photoUrl2);
						FilePart otherFilePart2 = new FilePart("uploadFile",
								photoFile2);
						otherFilePart2.setContentType("image/jpeg");

						String photoUrl3 = (String) urls.get(3);
						photoUrl3 = pathTransform(photoUrl3);
						photoUrl3 = photoUrl3.replace("file:", "");
						File photoFile3 = new File(photoUrl3);
						FilePart otherFilePart3 = new FilePart("uploadFile",
								photoFile3);
						otherFilePart3.setContentType("image/jpeg");

						String photoUrl4 = (String) urls.get(4);
						photoUrl4 = pathTransform(photoUrl4);
						photoUrl4 = photoUrl4.replace("file:", "");
						File photoFile4 = new File(photoUrl4);
						FilePart otherFilePart4 = new FilePart("uploadFile",
								photoFile4);
						otherFilePart4.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("name", name);
						StringPart stringPart1 = new StringPart("filetype",
								filetype);
						StringPart stringPart2 = new StringPart("tirq", tirq);
						StringPart stringPart3 = new StringPart("jcjg", jcjg);
						StringPart stringPart4 = new StringPart("id", id);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");

						// Ten parts: one leading photo, five text fields, four trailing photos.
						Part[] parts = { otherFilePart, stringPart0 ,
								stringPart1, stringPart2, stringPart3,
								stringPart4, otherFilePart1, otherFilePart2,
								otherFilePart3, otherFilePart4 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("5--------", retVal);
					} else if (urls.length() == 6) { // 6张照片
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						String photoUrl2 = (String) urls.get(2);
						photoUrl2 = pathTransform(photoUrl2);
						photoUrl2 = photoUrl2.replace("file:", "");
						File photoFile2 = new File(photoUrl2);
						FilePart otherFilePart2 = new FilePart("uploadFile",
								photoFile2);
						otherFilePart2.setContentType("image/jpeg");

						String photoUrl3 = (String) urls.get(3);
						photoUrl3 = pathTransform(photoUrl3);
						photoUrl3 = photoUrl3.replace("file:", "");
						File photoFile3 = new File(photoUrl3);
						FilePart otherFilePart3 = new FilePart("uploadFile",
								photoFile3);
						otherFilePart3.setContentType("image/jpeg");

						String photoUrl4 = (String) urls.get(4);
						photoUrl4 = pathTransform(photoUrl4);
						photoUrl4 = photoUrl4.replace("file:", "");
						File photoFile4 = new File(photoUrl4);
						FilePart otherFilePart4 = new FilePart("uploadFile",
								photoFile4);
						otherFilePart4.setContentType("image/jpeg");

						String photoUrl5 = (String) urls.get(5);
						photoUrl5 = pathTransform(photoUrl5);
						photoUrl5 = photoUrl5.replace("file:", "");
						File photoFile5 = new File(photoUrl5);
						FilePart otherFilePart5 = new FilePart("uploadFile",
								photoFile5);
						otherFilePart5.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("name", name);
						StringPart stringPart1 = new StringPart("filetype",
								filetype);
						StringPart stringPart2 = new StringPart("tirq", tirq);
						StringPart stringPart3 = new StringPart("jcjg", jcjg);
						StringPart stringPart4 = new StringPart("id", id);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");

						// Eleven parts for six photos; the count is always the photo count plus
						// five.
						Part[] parts = { otherFilePart, stringPart0 ,
								stringPart1, stringPart2, stringPart3,
								stringPart4, otherFilePart1, otherFilePart2,
								otherFilePart3, otherFilePart4, otherFilePart5 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("6--------", retVal);
					} else if (urls.length() == 7) {// 7张照片
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						String photoUrl2 = (String) urls.get(2);
						photoUrl2 = pathTransform(photoUrl2);
						photoUrl2 = photoUrl2.replace("file:", "");
						File photoFile2 = new File(photoUrl2);
						FilePart otherFilePart2 = new FilePart("uploadFile",
								photoFile2);
						otherFilePart2.setContentType("image/jpeg");

						String photoUrl3 = (String) urls.get(3);
						photoUrl3 = pathTransform(photoUrl3);
						photoUrl3 = photoUrl3.replace("file:", "");
						File photoFile3 = new File(photoUrl3);
						FilePart otherFilePart3 = new FilePart("uploadFile",
								photoFile3);
						otherFilePart3.setContentType("image/jpeg");

						String photoUrl4 = (String) urls.get(4);
						photoUrl4 = pathTransform(photoUrl4);
						photoUrl4 = photoUrl4.replace("file:", "");
						File photoFile4 = new File(photoUrl4);
						FilePart otherFilePart4 = new FilePart("uploadFile",
								photoFile4);
						otherFilePart4.setContentType("image/jpeg");

						String photoUrl5 = (String) urls.get(5);
						photoUrl5 = pathTransform(photoUrl5);
						photoUrl5 = photoUrl5.replace("file:", "");
						File photoFile5 = new File(photoUrl5);
						FilePart otherFilePart5 = new FilePart("uploadFile",
								photoFile5);
						otherFilePart5.setContentType("image/jpeg");

						String photoUrl6 = (String) urls.get(6);
						photoUrl6 = pathTransform(photoUrl6);
						photoUrl6 = photoUrl6.replace("file:", "");
						File photoFile6 = new File(photoUrl6);
						FilePart otherFilePart6 = new FilePart("uploadFile",
								photoFile6);
						otherFilePart6.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("name", name);
						StringPart stringPart1 = new StringPart("filetype",
								filetype);
						StringPart stringPart2 = new StringPart("tirq", tirq);
						StringPart stringPart3 = new StringPart("jcjg", jcjg);
						StringPart stringPart4 = new StringPart("id", id);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");

						// Twelve parts: photo 0, five text fields, photos 1 to 6.
						Part[] parts = { otherFilePart, stringPart0 ,
								stringPart1, stringPart2, stringPart3,
								stringPart4, otherFilePart1, otherFilePart2,
								otherFilePart3, otherFilePart4, otherFilePart5,
								otherFilePart6 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("7--------", retVal);
					} else if (urls.length() == 8) {// 8张照片
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						String photoUrl2 = (String) urls.get(2);
						photoUrl2 = pathTransform(photoUrl2);
						photoUrl2 = photoUrl2.replace("file:", "");
						File photoFile2 = new File(photoUrl2);
						FilePart otherFilePart2 = new FilePart("uploadFile",
								photoFile2);
						otherFilePart2.setContentType("image/jpeg");

						String photoUrl3 = (String) urls.get(3);
						photoUrl3 = pathTransform(photoUrl3);
						photoUrl3 = photoUrl3.replace("file:", "");
						File photoFile3 = new File(photoUrl3);
						FilePart otherFilePart3 = new FilePart("uploadFile",
								photoFile3);
						otherFilePart3.setContentType("image/jpeg");

						String photoUrl4 = (String) urls.get(4);
						photoUrl4 = pathTransform(photoUrl4);
						photoUrl4 = photoUrl4.replace("file:", "");
						File photoFile4 = new File(photoUrl4);
						FilePart otherFilePart4 = new FilePart("uploadFile",
								photoFile4);
						otherFilePart4.setContentType("image/jpeg");

						String photoUrl5 = (String) urls.get(5);
						photoUrl5 = pathTransform(photoUrl5);
						photoUrl5 = photoUrl5.replace("file:", "");
						File photoFile5 = new File(photoUrl5);
						FilePart otherFilePart5 = new FilePart("uploadFile",
								photoFile5);
						otherFilePart5.setContentType("image/jpeg");

						String photoUrl6 = (String) urls.get(6);
						photoUrl6 = pathTransform(photoUrl6);
						photoUrl6 = photoUrl6.replace("file:", "");
						File photoFile6 = new File(photoUrl6);
						FilePart otherFilePart6 = new FilePart("uploadFile",
								photoFile6);
						otherFilePart6.setContentType("image/jpeg");

						String photoUrl7 = (String) urls.get(7);
						photoUrl7 = pathTransform(photoUrl7);
						photoUrl7 = photoUrl7.replace("file:", "");
						File photoFile7 = new File(photoUrl7);
						FilePart otherFilePart7 = new FilePart("uploadFile",
								photoFile7);
						otherFilePart7.setContentType("image/jpeg");
						StringPart stringPart0 = new StringPart("name", name);
						StringPart stringPart1 = new StringPart("filetype",
								filetype);
						StringPart stringPart2 = new StringPart("tirq", tirq);
						StringPart stringPart3 = new StringPart("jcjg", jcjg);
						StringPart stringPart4 = new StringPart("id", id);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");

						// Thirteen parts: photo 0, five text fields, photos 1 to 7.
						Part[] parts = { otherFilePart, stringPart0 ,
								stringPart1, stringPart2, stringPart3,
								stringPart4, otherFilePart1, otherFilePart2,
								otherFilePart3, otherFilePart4, otherFilePart5,
								otherFilePart6, otherFilePart7 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("8--------", retVal);
					} else if (urls.length() == 9) {// 9张上传照片
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						String photoUrl1 = (String) urls.get(1);
						photoUrl1 = pathTransform(photoUrl1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						String photoUrl2 = (String) urls.get(2);
						photoUrl2 = pathTransform(photoUrl2);
						photoUrl2 = photoUrl2.replace("file:", "");
						File photoFile2 = new File(photoUrl2);
						FilePart otherFilePart2 = new FilePart("uploadFile",
								photoFile2);
						otherFilePart2.setContentType("image/jpeg");

						String photoUrl3 = (String) urls.get(3);
						photoUrl3 = pathTransform(photoUrl3);
						photoUrl3 = photoUrl3.replace("file:", "");
						File photoFile3 = new File(photoUrl3);
						FilePart otherFilePart3 = new FilePart("uploadFile",
								photoFile3);
						otherFilePart3.setContentType("image/jpeg");

						String photoUrl4 = (String) urls.get(4);
						photoUrl4 = pathTransform(photoUrl4);
						photoUrl4 = photoUrl4.replace("file:", "");
						File photoFile4 = new File(photoUrl4);
						FilePart otherFilePart4 = new FilePart("uploadFile",
								photoFile4);
						otherFilePart4.setContentType("image/jpeg");

						String photoUrl5 = (String) urls.get(5);
						photoUrl5 = pathTransform(photoUrl5);
						photoUrl5 = photoUrl5.replace("file:", "");
						File photoFile5 = new File(photoUrl5);
						FilePart otherFilePart5 = new FilePart("uploadFile",
								photoFile5);
						otherFilePart5.setContentType("image/jpeg");

						String photoUrl6 = (String) urls.get(6);
						photoUrl6 = pathTransform(photoUrl6);
						photoUrl6 = photoUrl6.replace("file:", "");
						File photoFile6 = new File(photoUrl6);
						FilePart otherFilePart6 = new FilePart("uploadFile",
								photoFile6);
						otherFilePart6.setContentType("image/jpeg");

						String photoUrl7 = (String) urls.get(7);
						photoUrl7 = pathTransform(photoUrl7);
						photoUrl7 = photoUrl7.replace("file:", "");
						File photoFile7 = new File(photoUrl7);
						FilePart otherFilePart7 = new FilePart("uploadFile",
								photoFile7);
						otherFilePart7.setContentType("image/jpeg");

						String photoUrl8 = (String) urls.get(8);
						photoUrl8 = pathTransform(photoUrl8);
						photoUrl8 = photoUrl8.replace("file:", "");
						File photoFile8 = new File(photoUrl8);
						FilePart otherFilePart8 = new FilePart("uploadFile",
								photoFile8);
						otherFilePart8.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("name", name);
						StringPart stringPart1 = new StringPart("filetype",
								filetype);
						StringPart stringPart2 = new StringPart("tirq", tirq);
						StringPart stringPart3 = new StringPart("jcjg", jcjg);
						StringPart stringPart4 = new StringPart("id", id);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");

						// Fourteen parts, the most any branch builds: photo 0, five text fields,
						// photos 1 to 8.
						Part[] parts = { otherFilePart, stringPart0 ,
								stringPart1, stringPart2, stringPart3,
								stringPart4, otherFilePart1, otherFilePart2,
								otherFilePart3, otherFilePart4, otherFilePart5,
								otherFilePart6, otherFilePart7, otherFilePart8 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						// The one network call for this upload, whatever the photo count; all
						// photos travel in a single request.
						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("9--------", retVal);
					}
					// 0: nothing was sent, as this upload takes no such photo count
					if (resultCode == 200) {
						// Reached only after a real send that returned 200; the body string is
						// passed through unchanged.
						callbackContext.success(retVal);
					} else {
						// Covers both a non-200 reply and a photo count outside 1 to 9, when
						// resultCode is still 0.
						callbackContext.error(resultCode);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (HttpException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			}

		});
	}

	/**
	 * Sends receive_userid, receive_doctorid and messagetypeid with exactly one photo; postData
	 * must also hold httpUrl.
	 */
	private void uploadFamousDoctorImage(final String postData,
			final String Urls) throws HttpException, IOException, JSONException {
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// Only a one-element list leads to a request; other lengths fall through to
					// the status check with resultCode 0.
					final JSONArray urls = new JSONArray(Urls);
					JSONObject data = new JSONObject(postData);
					String businessUrl = data.getString("httpUrl");
					String receive_userid = data.getString("receive_userid");
					String receive_doctorid = data
							.getString("receive_doctorid");
					String messagetypeid = data.getString("messagetypeid");

					HttpClient httpClient = new HttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.content-charset", "UTF-8");
					String retVal = "";
					int resultCode = 0;

					if (urls.length() == 1) {
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart(
								"receive_userid", receive_userid);
						StringPart stringPart1 = new StringPart(
								"receive_doctorid", receive_doctorid);
						StringPart stringPart2 = new StringPart("messagetypeid",
								messagetypeid);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						// Four parts: photo, receive_userid, receive_doctorid, messagetypeid.
						Part[] parts = { otherFilePart, stringPart0,
								stringPart1, stringPart2 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						// Blocks this pool thread until the reply arrives; the status decides the
						// callback below.
						resultCode = httpClient.executeMethod(post);
						retVal = post.getResponseBodyAsString();
						Log.i("1--------", retVal);

					}
					// 0: nothing was sent, as this upload takes no such photo count
					if (resultCode == 200) {
						// The reply body goes back as a string, untouched.
						callbackContext.success(retVal);
					} else {
						callbackContext.error(resultCode);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (HttpException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			}

		});
	}

	// 上传照片
	private void uploadHouseKeeperConsulatationImage(final String postData,
			final String Urls) throws HttpException, IOException, JSONException {
		// Sends housekeeperUserId, userId, contentType, sendUserId and content with exactly one
		// photo. Unlike the routines above, it answers a wrong list length directly with error(0)
		// and reads the response body only after a 200.
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					final JSONArray urls = new JSONArray(Urls);
					JSONObject data = new JSONObject(postData);
					String businessUrl = data.getString("httpUrl");
					String housekeeperUserId = data
							.getString("housekeeperUserId");
					String userId = data.getString("userId");
					String contentType = data.getString("contentType");
					String sendUserId = data.getString("sendUserId");
					// All six keys, httpUrl included, must be present; getString throws for a
					// missing one and the catch reports it.
					String content = data.getString("content");

					HttpClient httpClient = new HttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.content-charset", "UTF-8");
					// Exactly one path is accepted; any other length skips the request and goes to
					// the else branch.
					if (urls.length() == 1) {
						String photoUrl = (String) urls.get(0);
						photoUrl = pathTransform(photoUrl);
						photoUrl = photoUrl.replace("file:", "");
						File photoFile = new File(photoUrl);
						FilePart otherFilePart = new FilePart("uploadFile",
								photoFile);
						otherFilePart.setContentType("image/jpeg");
						StringPart stringPart0 = new StringPart(
								"housekeeperUserId", housekeeperUserId);
						StringPart stringPart1 = new StringPart("userId", userId);
						StringPart stringPart2 = new StringPart("contentType",
								contentType);
						StringPart stringPart3 = new StringPart("sendUserId",
								sendUserId);
						StringPart stringPart4 = new StringPart("content",
								content);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");
						// Six parts: photo, housekeeperUserId, userId, contentType, sendUserId,
						// content.
						Part[] parts = { otherFilePart, stringPart0,
								stringPart1, stringPart2, stringPart3,
								stringPart4 };
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(parts,
								post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						// The status is kept local to this branch, so the body is read only when
						// it is 200.
						int resultCode = httpClient.executeMethod(post);
						if (resultCode == 200) {
							String retVal = post.getResponseBodyAsString();
							Log.i("1--------", retVal);
							callbackContext.success(retVal);
						} else {
							// Non-200 replies return just the status number; the body is not read.
							callbackContext.error(resultCode);
						}
					} else {
						// Zero here means no request was made because the list did not hold
						// exactly one path.
						callbackContext.error(0);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (HttpException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			}

		});
	}

	// 上传扫描病历照片
	private void uploadToScanPhoto(final String imgUrl, final String serverUrl)
			throws HttpException, IOException, JSONException {
		// Takes the photo path and the target URL as plain strings and sends the photo with no
		// text fields.
		System.out.println(imgUrl);
		System.out.println(serverUrl);
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					HttpClient httpClient = new HttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.content-charset", "UTF-8");

					// Same path handling as the other routines: pathTransform, then every "file:"
					// removed.
					String photoUrl = imgUrl;
					photoUrl = pathTransform(photoUrl);
					photoUrl = photoUrl.replace("file:", "");
					File photoFile = new File(photoUrl);
					FilePart otherFilePart = new FilePart("uploadFile",
							photoFile);
					otherFilePart.setContentType("image/jpeg");

					// A single part: the photo under the name uploadFile.
					Part[] parts = { otherFilePart };

					PostMethod post = new PostMethod(serverUrl);
					post.setRequestEntity(new MultipartRequestEntity(parts, post
							.getParams()));

					// 获取本地cookie
					CookieManager cookieManager = CookieManager.getInstance();
					String cookie = cookieManager.getCookie(serverUrl);
					if (cookie != null)
						post.setRequestHeader("cookie", cookie);

					// This routine alone sets timeouts, each 90000 ms (90 s): connecting, waiting
					// for a connection from the client's manager, and waiting for data on the
					// socket; the other routines rely on HttpClient's defaults.
					httpClient.setConnectionTimeout(90000);
					httpClient.setHttpConnectionFactoryTimeout(90000L);
					httpClient.setTimeout(90000);
					
					int resultCode = 0;
					// Any exception from executeMethod, timeouts included, is printed here and not
					// rethrown, so resultCode stays 0 and the caller receives error(0) instead of
					// the exception text.
					try{
						resultCode = httpClient.executeMethod(post);
					}catch(Exception e){
						e.printStackTrace();
					}
					

					// A 200 reply is answered with its raw body before any JSON handling, so what
					// follows cannot change the result the caller gets.
					if (resultCode == 200) {
						String retVal = post.getResponseBodyAsString();
						callbackContext.success(retVal);
						JSONObject jt = new JSONObject(retVal);
						System.out.println(jt);

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 100);
						jsonObject.put("resultData", retVal);
						jsonObject.put("msg", "\u7487\u55d7\u57c6\u93b4\u612c\u59db");
					} else {
						// Also the path taken when executeMethod threw, with the value 0.
						callbackContext.error(resultCode);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (HttpException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch(JSONException e) {
					// the reply has been answered above; it only failed to print as JSON
					e.printStackTrace();
				}
			}
		});

	}

	//上传检查报告
	private void uploadOneCardExamine(final String postData, final String Url0, final String Url1)
			throws HttpException, IOException, JSONException {

		// Sends eight text fields and exactly two photos, given as separate path arguments. Unlike
		// the other routines, the text parts come first and both photos last, and a 200 reply is
		// reduced to a small object with code and msg before being answered.
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					// Parsed inside the task, so a malformed postData is reported through the
					// error callback.
					JSONObject data = new JSONObject(postData);

					String user_id = data.getString("user_id");
					String name = data.getString("name");
					String one_card_no = data.getString("one_card_no");
					String sex = data.getString("sex");
					String mobile = data.getString("mobile");
					String card_type = data.getString("card_type");
					String card_no = data.getString("card_no");
					// All eight keys must be present; getString throws JSONException for any
					// missing one before either file is opened.
					String examine_type = data.getString("examine_type");

					HttpClient httpClient = new HttpClient();
					httpClient.getParams().setParameter(
							"http.protocol.content-charset", "UTF-8");
					String retVal = "";


						// Both paths go through pathTransform and the "file:" removal, as in the
						// other routines.
						String photoUrl0 = pathTransform(Url0);
						photoUrl0 = photoUrl0.replace("file:", "");
						File photoFile = new File(photoUrl0);
						// Throws FileNotFoundException when the first path names no readable file,
						// before the second is checked.
						FilePart otherFilePart0 = new FilePart("uploadFile",
								photoFile);
						otherFilePart0.setContentType("image/jpeg");

						String photoUrl1 = pathTransform(Url1);
						photoUrl1 = photoUrl1.replace("file:", "");
						File photoFile1 = new File(photoUrl1);
						FilePart otherFilePart1 = new FilePart("uploadFile",
								photoFile1);
						otherFilePart1.setContentType("image/jpeg");

						StringPart stringPart0 = new StringPart("user_id",
								user_id);
						StringPart stringPart1 = new StringPart("name",
								name);
						StringPart stringPart2 = new StringPart("one_card_no",
								one_card_no);
						StringPart stringPart3 = new StringPart("sex",
								sex);
						StringPart stringPart4 = new StringPart("mobile",
								mobile);
						StringPart stringPart5 = new StringPart("card_type",
								card_type);
						StringPart stringPart6 = new StringPart("card_no",
								card_no);
						StringPart stringPart7 = new StringPart("examine_type",
								examine_type);

						stringPart0.setCharSet("UTF-8");
						stringPart1.setCharSet("UTF-8");
						stringPart2.setCharSet("UTF-8");
						stringPart3.setCharSet("UTF-8");
						stringPart4.setCharSet("UTF-8");
						stringPart5.setCharSet("UTF-8");
						stringPart6.setCharSet("UTF-8");
						stringPart7.setCharSet("UTF-8");

						// Body order: user_id, name, one_card_no, sex, mobile, card_type, card_no,
						// examine_type, then the two photos, both named uploadFile.
						Part[] parts = { stringPart0, stringPart1,
								stringPart2, stringPart3, stringPart4,
								stringPart5, stringPart6,
								stringPart7, otherFilePart0, otherFilePart1 };

						// httpUrl is read only here, after both files were opened, so a missing
						// httpUrl is reported after any file error.
						String businessUrl = data.getString("httpUrl");
						PostMethod post = new PostMethod(businessUrl);
						post.setRequestEntity(new MultipartRequestEntity(
								parts, post.getParams()));

						// 获取本地cookie
						CookieManager cookieManager = CookieManager
								.getInstance();
						String cookie = cookieManager.getCookie(businessUrl);
						if (cookie != null)
							post.setRequestHeader("cookie", cookie);

						// One request carries both photos and all text fields.
						int resultCode = httpClient.executeMethod(post);
						if (resultCode == 200) {
							retVal = post.getResponseBodyAsString();
							JSONObject jt = new JSONObject(retVal);
							// Android's JSONObject.getString converts a numeric value to text, so
							// both {"code":0} and {"code":"0"} give "0"; a missing code throws
							// JSONException, answered by the catch below.
							String code = jt.getString("code");
							
							JSONObject jsonObject = new JSONObject();
							
							// Only the exact text "0" counts as success; any other code, e.g. "1"
							// or "-1", maps to code 1 in the reply.
							if("0".equals(code)){
								jsonObject.put("code", 0);
								jsonObject.put("msg", "\u93bb\u612a\u6c26\u93b4\u612c\u59db");
							}else{
								jsonObject.put("code", 1);
								jsonObject.put("msg", "\u93bb\u612a\u6c26\u6fb6\u8fab\u89e6");
							}
							
							// The caller receives the reduced object, not the server's raw body.
							callbackContext.success(jsonObject);

						} else {
							// A non-200 status is answered with the same code 1 object as a
							// non-zero server code, passed to the error callback.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("code", 1);
							jsonObject.put("msg", "\u93bb\u612a\u6c26\u6fb6\u8fab\u89e6");
							callbackContext.error(jsonObject);
						}

						Log.i("2--------", retVal);
						callbackContext.success(retVal);
				
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (HttpException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}

			}
		});
	}

	public String pathTransform(String imageUrl) {
		Uri uri = Uri.parse(imageUrl);
		return "file://" + uri;
	}
}
