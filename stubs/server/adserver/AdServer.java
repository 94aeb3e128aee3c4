/*
 * Stand-in for the ad server, which is not rebuilt here: a small HTTP server on loopback that
 * answers every method the SDK posts from a data file, and serves the ads' icons, download pages
 * and package files. Uploads and reports are recorded and printed.
 * Run: java stubs/server/adserver/AdServer.java PORT DATAFILE
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	/** entrance id -> adWallEnable, clientusernumAd, currencynameAd */
	private final Map<String, String[]> entrances = new HashMap<>();
	/** ad id -> softnameAd, publishwordAd, scoreAd, in the file's order */
	private final Map<String, String[]> ads = new LinkedHashMap<>();
	private final byte[] icon;
	/** The uploadInstallADAPP and reportADAPP requests received, in order. */
	public final List<Map<String, String>> recorded = new CopyOnWriteArrayList<>();
	public final HttpServer http;

	public static void main(String[] args) throws IOException {
		AdServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("ad server: http://127.0.0.1:" + server.http.getAddress().getPort() + "/adWall");
	}

	/** Lines of the data file: "entrance id enabled clientusernum currency" or "ad id name word score", tab-separated. */
	public static AdServer start(int port, String dataFile) throws IOException {
		return new AdServer(port, Paths.get(dataFile));
	}

	private AdServer(int port, Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("entrance")) {
				entrances.put(f[1], new String[] { f[2], f[3], f[4] });
			} else if (f[0].equals("ad")) {
				ads.put(f[1], new String[] { f[2], f[3], f[4] });
			}
		}
		icon = Files.readAllBytes(dataFile.resolveSibling("icon.png"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		String id = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\..*", "");
		if (path.startsWith("/icon/")) {
			send(ex, "image/png", icon, false);
		} else if (path.startsWith("/page/")) {
			send(ex, "text/html; charset=utf-8", ("<html><body><a href=\"" + base + "/pkg/" + id
					+ ".apk\">下载</a></body></html>").getBytes(StandardCharsets.UTF_8), false);
		} else if (path.startsWith("/pkg/")) {
			// "?stream" sends the package without a Content-Length
			send(ex, "application/vnd.android.package-archive", packageOf(id), "stream".equals(ex.getRequestURI().getQuery()));
		} else {
			Map<String, String> params = new LinkedHashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			send(ex, "application/json; charset=utf-8", answer(params, base).getBytes(StandardCharsets.UTF_8), false);
		}
	}

	private String answer(Map<String, String> p, String base) {
		String method = String.valueOf(p.get("method"));
		String[] entrance = entrances.get(p.get("entranceid"));
		String adid = p.get("advertiseidAd");
		if (entrance == null && (method.equals("init") || method.equals("getAdList") || method.equals("getAdDetail"))) {
			return fail("入口不存在：" + p.get("entranceid"));
		}
		if (!ads.containsKey(adid) && (method.startsWith("getAdDetail") || method.equals("getAdDownloadpath"))) {
			return fail("广告不存在：" + adid);
		}
		switch (method) {
		case "init":
			return ok("{\"adWallEnable\":" + entrance[0] + ",\"clientusernumAd\":" + q(entrance[1])
					+ ",\"currencynameAd\":" + q(entrance[2]) + "}");
		case "getAdList":
			int size = Integer.parseInt(p.get("pagesize"));
			int from = (Integer.parseInt(p.get("pagenum")) - 1) * size;
			List<String> page = new ArrayList<>();
			for (String ad : new ArrayList<>(ads.keySet()).subList(Math.min(from, ads.size()), Math.min(from + size, ads.size()))) {
				page.add(adJson(ad, base));
			}
			// past the last page the answer carries no data
			return page.isEmpty() ? "{\"status\":true,\"msg\":\"\"}" : ok("[" + String.join(",", page) + "]");
		case "getAdDetail":
		case "getAdDetailByNotification":
			return ok(adJson(adid, base));
		case "getAdDownloadpath":
			return ok(q(base + "/page/" + adid));
		case "uploadInstallADAPP":
		case "reportADAPP":
			recorded.add(p);
			System.out.println("recorded " + p);
			return ok(q(""));
		default:
			return fail("未知接口：" + method);
		}
	}

	private String adJson(String id, String base) {
		String[] ad = ads.get(id);
		return "{\"advertiseidAd\":" + q(id) + ",\"softnameAd\":" + q(ad[0]) + ",\"softiconAd\":"
				+ q(base + "/icon/" + id + ".png") + ",\"publishwordAd\":" + q(ad[1]) + ",\"scoreAd\":" + q(ad[2]) + "}";
	}

	/** The bytes served as an ad's package file. */
	public static byte[] packageOf(String id) {
		return ("package of ad " + id + "\n").repeat(300).getBytes(StandardCharsets.UTF_8);
	}

	private static String ok(String data) {
		return "{\"status\":true,\"msg\":\"\",\"data\":" + data + "}";
	}

	private static String fail(String msg) {
		return "{\"status\":false,\"msg\":" + q(msg) + "}";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange ex, String type, byte[] body, boolean chunked) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, chunked ? 0 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
