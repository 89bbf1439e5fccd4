package com.solvalio.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Google Drive v2 server, which cannot be had here: serves a folder on this
 * machine over HTTP on loopback, for the calls the app makes: files list by parent (paged), files
 * get, and download by downloadUrl. The folder is the account's top folder ("root"); a file's id
 * is its path below it, encoded. Point the Drive client at {@link #getRootUrl()} with the setting
 * "drive.rootUrl" (system property).
 *
 * Start by hand: java -cp target/classes com.solvalio.cloud.DriveServer FOLDER [PORT [PAGESIZE]]
 */
public class DriveServer {
	private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
	private static final Pattern PARENT = Pattern.compile("'([^']*)' in parents");

	private final File root;
	private final int pageSize;
	private final HttpServer server;

	public DriveServer(File root, int port, int pageSize) throws IOException {
		this.root = root.getCanonicalFile();
		this.pageSize = pageSize;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The root URL for the Drive client, ending in "/". */
	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		DriveServer s = new DriveServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0,
				args.length > 2 ? Integer.parseInt(args[2]) : 100);
		s.start();
		System.out.println("-Ddrive.rootUrl=" + s.getRootUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.equals("/drive/v2/files"))
				list(ex);
			else if (path.startsWith("/drive/v2/files/"))
				reply(ex, 200, "application/json", json(fileOf(path.substring(16))).getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/download/"))
				download(ex, fileOf(path.substring(10)));
			else
				reply(ex, 404, "text/plain", new byte[0]);
		} catch (IOException e) {
			reply(ex, 404, "application/json", "{\"error\":{\"code\":404}}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void list(HttpExchange ex) throws IOException {
		String q = param(ex, "q");
		Matcher m = PARENT.matcher(q == null ? "" : q);
		if (!m.find())
			throw new IOException("no parent");
		File[] children = fileOf(m.group(1)).listFiles();
		if (children == null)
			throw new IOException("not a folder");
		Arrays.sort(children);
		String token = param(ex, "pageToken");
		int from = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
		int to = Math.min(children.length, from + pageSize);
		List<String> items = new ArrayList<String>();
		for (int i = from; i < to; i++)
			items.add(json(children[i]));
		StringBuilder sb = new StringBuilder("{\"kind\":\"drive#fileList\",\"items\":[");
		sb.append(String.join(",", items)).append(']');
		if (to < children.length)
			sb.append(",\"nextPageToken\":\"").append(to).append('"');
		reply(ex, 200, "application/json", sb.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private void download(HttpExchange ex, File f) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, f.length());
		try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
			in.transferTo(out);
		}
	}

	/** The id the server gives a file or folder under its folder. */
	public String idOf(File f) {
		if (f.equals(root))
			return "root";
		String rel = f.getPath().substring(root.getPath().length() + 1).replace(File.separatorChar, '/');
		return Base64.getUrlEncoder().withoutPadding().encodeToString(rel.getBytes(StandardCharsets.UTF_8));
	}

	private File fileOf(String id) throws IOException {
		String rel = id.equals("root") ? "" : new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
		File f = new File(root, rel).getCanonicalFile();
		if (!f.getPath().startsWith(root.getPath()) || !f.exists())
			throw new IOException("no file " + id);
		return f;
	}

	private String json(File f) {
		String id = idOf(f);
		StringBuilder sb = new StringBuilder("{\"kind\":\"drive#file\",\"id\":\"").append(id)
				.append("\",\"title\":\"").append(escape(f.getName())).append("\",\"mimeType\":\"");
		if (f.isDirectory())
			return sb.append(FOLDER_MIME).append("\"}").toString();
		String mime = f.getName().toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
		return sb.append(mime).append("\",\"fileSize\":\"").append(f.length()).append("\",\"downloadUrl\":\"")
				.append(getRootUrl()).append("download/").append(id).append("\"}").toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	private static String param(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		if (query == null)
			return null;
		for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0 && kv.substring(0, eq).equals(name))
				return URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return null;
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}
}
