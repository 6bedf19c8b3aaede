// Stand-in for the ad server that HttpThread asks for its "more games" list (an ad service,
// not rebuilt here). It serves, on this machine only, the six games its caller gives it: a
// POST carrying "packname" gets them as the JSON that HttpThread.parseJsonMulti reads, and
// /img/<n> gets game n's image.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {
	private final HttpServer server;
	private final String[][] games;
	private final byte[][] images;
	private final int hours;

	/**
	 * games: six rows of name, size, update, install, download URL, package; images: one per game;
	 * hours: how long the list stays fresh.
	 */
	public AdServer(String[][] games, byte[][] images, int hours) throws IOException {
		this.games = games;
		this.images = images;
		this.hours = hours;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/android/ads.php", this::ads);
		server.createContext("/img/", this::image);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void ads(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 200, new byte[0]);// HttpThread first checks that the address answers
		} else if (!body.matches("(.*&)?packname=[^&]+(&.*)?")) {
			send(ex, 400, new byte[0]);
		} else {
			try {
				send(ex, 200, list().toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				send(ex, 500, new byte[0]);
			}
		}
	}

	private JSONObject list() throws JSONException {
		JSONArray ads = new JSONArray();
		for (int i = 0; i < games.length; i++) {
			String[] g = games[i];
			ads.put(new JSONObject().put("img", url("/img/" + (i + 1))).put("name", g[0])
					.put("size", g[1]).put("update", g[2]).put("install", g[3])
					.put("downUrl", g[4]).put("packname", g[5]));
		}
		JSONArray hour = new JSONArray().put(new JSONObject().put("time", String.valueOf(hours)));
		return new JSONObject().put("hour", hour).put("ads", ads).put("ads_en", ads).put("ads_ja", ads);
	}

	private void image(HttpExchange ex) throws IOException {
		String n = ex.getRequestURI().getPath().substring("/img/".length());
		if (n.matches("[1-9][0-9]*") && Integer.parseInt(n) <= images.length) {
			send(ex, 200, images[Integer.parseInt(n) - 1]);
		} else {
			send(ex, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
