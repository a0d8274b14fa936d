// Stand-in for the merchant's business server (not served): a small HTTP server on 127.0.0.1 (JDK
// com.sun.net.httpserver) that takes the uploads (/upload/...) and the pay callbacks (/pay/...) and answers each
// with a JSON echo of what it received; "code" is "1" with a "msg" naming the first empty field, else "0".
package com.cyrorel.merchant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessServer {
	/** One request as the server got it: query params and form fields together in fields, file parts by name. */
	public static class Received {
		public final String path;
		public final String query;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, List<byte[]>> files = new LinkedHashMap<String, List<byte[]>>();

		Received(String path, String query) {
			this.path = path;
			this.query = query;
		}
	}

	private final HttpServer server;
	private final List<Received> received = new CopyOnWriteArrayList<Received>();

	public BusinessServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		};
		server.createContext("/upload/", handler);
		server.createContext("/pay/", handler);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public List<Received> received() {
		return new ArrayList<Received>(received);
	}

	public void close() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		Received r = new Received(uri.getPath(), uri.getRawQuery());
		putUrlEncoded(r.fields, uri.getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			putUrlEncoded(r.fields, new String(body, StandardCharsets.ISO_8859_1));
		} else if (type != null && type.startsWith("multipart/form-data")) {
			putParts(r, body, type.substring(type.indexOf("boundary=") + 9));
		}
		received.add(r);

		byte[] out;
		try {
			JSONObject answer = new JSONObject();
			String empty = null;
			for (Map.Entry<String, String> field : r.fields.entrySet()) {
				if (empty == null && field.getValue().isEmpty()) {
					empty = field.getKey();
				}
			}
			answer.put("code", empty == null ? "0" : "1");
			if (empty != null) {
				answer.put("msg", "empty field: " + empty);
			}
			answer.put("path", r.path);
			answer.put("fields", new JSONObject(r.fields));
			JSONObject files = new JSONObject();
			for (Map.Entry<String, List<byte[]>> part : r.files.entrySet()) {
				JSONArray sizes = new JSONArray();
				for (byte[] bytes : part.getValue()) {
					sizes.put(bytes.length);
				}
				files.put(part.getKey(), sizes);
			}
			answer.put("files", files);
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void putUrlEncoded(Map<String, String> fields, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	// Parts are split on "--boundary"; bytes survive as ISO-8859-1 chars.
	private static void putParts(Received r, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String[] chunks = text.split(Pattern.quote("--" + boundary));
		for (int i = 1; i < chunks.length && !chunks[i].startsWith("--"); i++) {
			String chunk = chunks[i];
			int head = chunk.indexOf("\r\n\r\n");
			String headers = chunk.substring(0, head);
			byte[] content = chunk.substring(head + 4, chunk.length() - 2)
					.getBytes(StandardCharsets.ISO_8859_1);
			int n = headers.indexOf("; name=\"") + 8;
			String name = headers.substring(n, headers.indexOf('"', n));
			if (headers.contains("filename=")) {
				if (!r.files.containsKey(name)) {
					r.files.put(name, new ArrayList<byte[]>());
				}
				r.files.get(name).add(content);
			} else {
				r.fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
		}
	}
}
