/*
 * Stand-in for the Google Docs form that receives the feedback sent from Settings (and any other
 * form posted by FormPostTask): a small HTTP server to run on this machine, outside the app. Every
 * POST it receives is written out field by field, to standard output and appended to a file, and
 * answered 200; other methods get 405. The app finds it through the skin setting FeedbackFormURL.
 *
 *     java stubs/server/FeedbackFormServer.java [port [record file]]
 *
 * The port defaults to 8089 and the record file to feedback-received.txt; point FeedbackFormURL
 * (and ScavGDocURL) at http://127.0.0.1:<port>/formResponse (README, stand-ins).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class FeedbackFormServer implements HttpHandler {

	private final String recordFile;

	FeedbackFormServer(String recordFile) {
		this.recordFile = recordFile;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		String recordFile = args.length > 1 ? args[1] : "feedback-received.txt";
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new FeedbackFormServer(recordFile));
		server.start();
		System.out.println("Form server on http://127.0.0.1:" + port + "/, recording to " + recordFile);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			StringBuilder record = new StringBuilder();
			record.append(new Date()).append("  POST ").append(exchange.getRequestURI()).append('\n');
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			for (String field : body.split("&")) {
				int eq = field.indexOf('=');
				if (eq < 0)
					continue;
				record.append("  ").append(URLDecoder.decode(field.substring(0, eq), "UTF-8")).append(" = ")
						.append(URLDecoder.decode(field.substring(eq + 1), "UTF-8")).append('\n');
			}
			System.out.print(record);
			synchronized (this) {
				OutputStream out = new FileOutputStream(recordFile, true);
				try {
					out.write(record.append('\n').toString().getBytes(StandardCharsets.UTF_8));
				} finally {
					out.close();
				}
			}
			byte[] answer = "Your response has been recorded.\n".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}
