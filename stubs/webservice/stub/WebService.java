/*
 * Stand-in for the simulator's web service, a server that can't be had here. It serves the files of
 * a data folder over HTTP on this machine's loopback address, read anew at each request:
 *   GET /version                                  -> version.txt
 *   GET /countriesList                            -> countriesList.txt
 *   GET /countryParametersList?cid=<c>            -> countryParametersList-<c>.txt
 *   GET /CountryTranslationList?cid=<c>&lid=<l>   -> CountryTranslationList-<c>-<l>.txt
 * Anything else is answered with 404. Publishing a newer version means changing a file and its
 * entry in version.txt.
 *
 * Run alone: java stubs/webservice/stub/WebService.java [port] [data folder]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class WebService {
	/** The parameters each request name takes, in the order they name its file. */
	private static final Map<String, String[]> REQUESTS = new HashMap<String, String[]>();
	static {
		REQUESTS.put("version", new String[] {});
		REQUESTS.put("countriesList", new String[] {});
		REQUESTS.put("countryParametersList", new String[] { "cid" });
		REQUESTS.put("CountryTranslationList", new String[] { "cid", "lid" });
	}

	public static HttpServer start(int port, final File dataFolder) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, dataFolder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File dataFolder) throws IOException {
		File file = fileFor(exchange.getRequestURI().getPath().substring(1),
				exchange.getRequestURI().getRawQuery(), dataFolder);
		byte[] body;
		int status;
		if (exchange.getRequestMethod().equals("GET") && file != null && file.isFile()) {
			status = 200;
			body = Files.readAllBytes(file.toPath());
		} else {
			status = 404;
			body = "Not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The data file a request names, or null when the request is not one the service knows. */
	static File fileFor(String name, String query, File dataFolder) {
		String[] paramNames = REQUESTS.get(name);
		if (paramNames == null) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		StringBuilder fileName = new StringBuilder(name);
		for (String param : paramNames) {
			String value = params.get(param);
			// Values become part of a file name, so only plain codes are taken.
			if (value == null || !value.matches("[A-Za-z0-9_]+")) {
				return null;
			}
			fileName.append('-').append(value);
		}
		return new File(dataFolder, fileName + ".txt");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/webservice/data");
		start(port, data);
		System.out.println("Web service stand-in on http://localhost:" + port + "/ serving " + data);
	}
}
