// Stand-in for the app's servers (ad-reply service, file server, news server): one small HTTP
// server on this machine, at the address the settings (jh-address.properties) give. Its data is the
// file stub-server/news.json beside the settings.
package com.jh.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.net.JHHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;

public class StubServer {
	private static final File STORE = new File(System.getProperty("java.io.tmpdir"), "jh-stub-server");
	private static HttpServer server;
	private final JsonObject data;

	private StubServer() {
		data = JsonParser.parseReader(new InputStreamReader(
				StubServer.class.getResourceAsStream("/stub-server/news.json"), java.nio.charset.StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	/** Starts the server unless one already answers on the configured port. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		STORE.mkdirs();
		URI address = URI.create(AddressConfig.getInstance().getAddress("FileServer"));
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", address.getPort()), 0);
		} catch (BindException e) {
			return;
		}
		final StubServer stub = new StubServer();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					stub.handle(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					answer(exchange, 500, new byte[0]);
				}
			}
		});
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = JHHttpClient.readAll(exchange.getRequestBody());
		if (path.startsWith("/ad/") && path.endsWith("/GetReply")) {
			answer(exchange, 200, reply(new String(body, "UTF-8")).getBytes("UTF-8"));
		} else if (path.equals("/files/upload")) {
			String name = new File(exchange.getRequestURI().getQuery().replaceFirst("^name=", "")).getName();
			FileOutputStream out = new FileOutputStream(new File(STORE, name));
			out.write(body);
			out.close();
			answer(exchange, 200, ("files/" + name).getBytes("UTF-8"));
		} else if (path.startsWith("/files/")) {
			String name = new File(path).getName();
			File stored = new File(STORE, name);
			InputStream in = stored.isFile() ? new FileInputStream(stored)
					: StubServer.class.getResourceAsStream("/stub-server/" + name);
			if (in == null) {
				answer(exchange, 404, new byte[0]);
			} else {
				answer(exchange, 200, JHHttpClient.readAll(in));
			}
		} else if (path.startsWith("/news/")) {
			answer(exchange, 200, news(path.substring(path.lastIndexOf('/') + 1), new String(body, "UTF-8"),
					exchange.getRequestHeaders().getFirst("Host")).getBytes("UTF-8"));
		} else {
			answer(exchange, 404, new byte[0]);
		}
	}

	/** The reply service answers a JSON string that holds the result object. */
	private String reply(String body) {
		JsonObject dto = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("dto");
		boolean ok = dto != null && !text(dto, "msgId").isEmpty()
				&& (!text(dto, "content").isEmpty() || !text(dto, "pic").isEmpty());
		JsonObject result = new JsonObject();
		result.addProperty("result", ok ? "success" : "fail");
		return new Gson().toJson(result.toString());
	}

	private String news(String service, String body, String host) {
		JsonObject request = JsonParser.parseString(body).getAsJsonObject();
		if (service.equals("GetAppPackFaceStartImg")) {
			JsonObject pack = data.getAsJsonObject("packs").getAsJsonObject(text(request, "packId"));
			if (pack == null) {
				return "[]";
			}
			JsonObject answer = pack.deepCopy();
			answer.addProperty("startPageUrl", "http://" + host + "/" + text(pack, "startPageUrl"));
			return answer.toString();
		} else if (service.equals("GetParts")) {
			return data.get("parts").toString();
		} else if (service.equals("GetNewsList")) {
			JsonElement list = data.getAsJsonObject("news").get(text(request, "partId"));
			return list == null ? "[]" : list.toString();
		}
		throw new IllegalArgumentException("unknown service " + service);
	}

	private static String text(JsonObject object, String name) {
		JsonElement element = object.get(name);
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
