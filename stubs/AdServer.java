/*
 * A plain stand-in for the ad server and the tracking host, not the real services.
 * Run: java stubs/AdServer.java PORT ADS_FILE [FILES_DIR]
 * POST: answers the next ad of ADS_FILE (one a line, tab-separated: click type, click URL, HTML;
 * the file is read again for each request; ids 1, 2, 3...) in the wire format that
 * AdResponseMessage.parse reads, and prints the request's fields.
 * GET: prints path and query; serves the file of that name from FILES_DIR if there is one, else
 * 200 with no body.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class AdServer {
	private static int served = 0;

	public static void main(String[] args) throws IOException {
		Path ads = Path.of(args[1]);
		Path files = args.length > 2 ? Path.of(args[2]) : null;
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			byte[] body = new byte[0];
			if ("POST".equals(exchange.getRequestMethod())) {
				body = answerAd(exchange, ads);
			} else {
				System.out.println("GET " + exchange.getRequestURI());
				String path = exchange.getRequestURI().getPath();
				Path file = files == null ? null : files.resolve(path.substring(path.lastIndexOf('/') + 1));
				if (file != null && Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
				}
			}
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("AdServer listening on port " + args[0]);
	}

	private static synchronized byte[] answerAd(HttpExchange exchange, Path ads) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(exchange.getRequestBody().readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
		System.out.println("POST " + exchange.getRequestURI() + " version=" + in.get() + " slotId=" + in.getInt()
				+ " clickAction=" + in.get() + " appId=" + readString(in) + " userId=" + readString(in)
				+ " platform=" + in.get() + " userAgent=" + readString(in) + " locale=" + readString(in)
				+ " carrier=" + readString(in));
		List<String> lines = Files.readAllLines(ads).stream().filter(l -> !l.isEmpty()).toList();
		if (lines.isEmpty()) {
			return new byte[] { 0, 0 };
		}
		String[] ad = lines.get(served % lines.size()).split("\t", 3);
		served++;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0); // version
		out.write(1); // status: a new ad
		writeInt(out, served); // ad id
		out.write(1); // ad type
		writeString(out, ad[2]); // HTML
		out.write(Byte.parseByte(ad[0])); // click type
		writeString(out, ad[1]); // click URL
		writeString(out, ""); // image HTML
		for (int i = 0; i < 9; i++) {
			// banner width, height, density, bridge length, refresh rate, display duration,
			// anchor mode, dismiss delay, logo length
			writeInt(out, 0);
		}
		return out.toByteArray();
	}

	private static String readString(ByteBuffer in) {
		byte[] bytes = new byte[in.getInt()];
		in.get(bytes);
		return new String(bytes, StandardCharsets.US_ASCII);
	}

	private static void writeString(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, bytes.length);
		out.write(bytes, 0, bytes.length);
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), 0, 4);
	}
}
