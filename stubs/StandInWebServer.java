// Stand-in for the web, which cannot be reached here: the image search service, the image hosts
// and the sites whose titles the program reads. Whatever host a request names, it serves the
// files of one folder by path, and answers the image search path with one line of XML whose <Url>
// entries name the folder's images whose file names contain the query, paged by start (from 1)
// and results. The program reaches it through the JVM's proxy settings:
//   java StandInWebServer PORT FOLDER
//   JAVA_TOOL_OPTIONS="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT" bash run.sh
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInWebServer {
	private static final String SEARCH_PATH = "/ImageSearchService/V1/imageSearch";

	private final HttpServer server;
	private final File folder;

	public StandInWebServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (path.equals(SEARCH_PATH)) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			body = searchImages(host, query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		} else {
			File file = new File(folder, path);
			if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> values = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private String searchImages(String host, Map<String, String> params) {
		String word = params.getOrDefault("query", "");
		int start = Integer.parseInt(params.getOrDefault("start", "1"));
		int results = Integer.parseInt(params.getOrDefault("results", "10"));
		String[] names = folder.list();
		Arrays.sort(names);
		List<String> hits = new ArrayList<String>();
		for (String name : names) {
			String lower = name.toLowerCase();
			boolean image = lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
					|| lower.endsWith(".gif") || lower.endsWith(".bmp");
			if (image && !word.isEmpty() && name.contains(word)) {
				hits.add(name);
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ResultSet totalResultsAvailable=\"");
		xml.append(hits.size()).append("\">");
		for (int i = start - 1; i >= 0 && i < hits.size() && i < start - 1 + results; i++) {
			xml.append("<Result><Url>http://").append(host).append('/').append(hits.get(i)).append("</Url></Result>");
		}
		return xml.append("</ResultSet>\n").toString();
	}

	public static void main(String[] args) throws IOException {
		StandInWebServer server = new StandInWebServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("StandInWebServer on 127.0.0.1:" + server.getPort() + " serving " + args[1]);
	}
}
