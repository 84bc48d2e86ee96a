// Stand-in for the backup server's admin API, which commands backup agents and is not rebuilt.
// Run: java stubs/adminServer.java [port ak sk], by default the sample conf's.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class adminServer {

	static Set<String> tokens = new HashSet<String>();
	static Map<String, List<String>> records = new HashMap<String, List<String>>();
	static List<String> backups = new ArrayList<String>();

	public static void main( String[] args ) throws IOException {
		int port = args.length == 3 ? Integer.parseInt(args[0]) : 8090;
		String ak = args.length == 3 ? args[1] : "demo-ak";
		String sk = args.length == 3 ? args[2] : "demo-sk";
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes());
			boolean post = exchange.getRequestMethod().equals("POST");
			Matcher restore = Pattern.compile("/(\\d+)/restore/original$").matcher(path);
			Matcher volume = Pattern.compile("^/api/internal/v1/volumes/(\\d+)/").matcher(path);
			synchronized ( tokens ) {
				if ( post && path.equals("/api/v1/login") ) {
					if ( body.contains("\"ak\":\"" + ak + "\"") && body.contains("\"sk\":\"" + sk + "\"") ) {
						String token = UUID.randomUUID().toString();
						tokens.add(token);
						answer(exchange, 200, "{\"token\":\"" + token + "\"}");
					} else {answer(exchange, 401, "{\"error\":\"wrong ak/sk\"}");}
				} else if ( post && restore.find() ) {
					int id = Integer.parseInt(restore.group(1));
					if ( id < 1 || id > backups.size() ) {answer(exchange, 404, "{\"error\":\"no backup " + id + "\"}");}
					else {answer(exchange, 200, "{\"restored\":" + id + ",\"volume\":" + backups.get(id - 1) + ",\"request\":" + body + "}");}
				} else if ( post && volume.find() ) {
					String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
					if ( !tokens.contains(cookie.replaceFirst(".*dams_session=([^;]*).*", "$1")) ) {answer(exchange, 401, "{\"error\":\"no session\"}");}
					else {
						backups.add(volume.group(1));
						String record = "{\"id\":" + backups.size() + ",\"volume\":" + volume.group(1) + "}";
						records.computeIfAbsent(path, p -> new ArrayList<String>()).add(record);
						answer(exchange, 201, record);
					}
				} else if ( !tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "")) ) {
					answer(exchange, 401, "{\"error\":\"bad token\"}");
				} else if ( post ) {answer(exchange, 404, "{\"error\":\"no such path\"}");}
				else {answer(exchange, 200, "[" + String.join(",", records.getOrDefault(path, List.of())) + "]");}
			}
		});
		server.start();
		System.out.println("管理端替身已启动，端口 " + port);
	}

	static void answer( HttpExchange exchange, int status, String body ) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
