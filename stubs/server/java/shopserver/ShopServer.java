// Stand-in for the app's shop server (the real one can't be had): the HTTP proxy, CONNECT + TLS plumbing and the
// public API the tests and the launcher use. The shop itself is in Shop and Pages.
package shopserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Clock;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ShopServer {
	private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

	private final ServerSocket server;
	private final Shop shop;
	private SSLContext tls;

	private ShopServer(Shop shop) throws IOException {
		this.shop = shop;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "shopserver-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public static ShopServer start() throws IOException {
		String seed = System.getProperty("shopserver.seed", "stubs/server/seed.json");
		return new ShopServer(new Shop(new String(Files.readAllBytes(Paths.get(seed)), UTF_8)));
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void proxyThisJvm() {
		String port = String.valueOf(port());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
	}

	public String smsCode(String tel) {
		return shop.smsCode(tel);
	}

	// The text on the last captcha picture handed out (the test plays the user reading it).
	public String captcha() {
		return shop.captcha();
	}

	public void setClock(Clock clock) {
		shop.setClock(clock);
	}

	public void setNewestVersion(String version) {
		shop.setNewestVersion(version);
	}

	private void acceptLoop() {
		while (true) {
			Socket socket;
			try {
				socket = server.accept();
			} catch (IOException closed) {
				return;
			}
			Thread worker = new Thread(() -> serve(socket), "shopserver-" + socket.getPort());
			worker.setDaemon(true);
			worker.start();
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			Request request = Request.read(s.getInputStream());
			if (request == null) {
				return;
			}
			if (request.method.equals("CONNECT")) {
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(ISO_8859_1));
				out.flush();
				String[] hostPort = request.target.split(":");
				try (SSLSocket tunnel = (SSLSocket) tls().getSocketFactory().createSocket(s, hostPort[0], Integer.parseInt(hostPort[1]), true)) {
					tunnel.setUseClientMode(false);
					Request inner = Request.read(tunnel.getInputStream());
					if (inner != null) {
						answer(inner, tunnel.getOutputStream());
					}
				}
			} else {
				answer(request, s.getOutputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void answer(Request request, OutputStream out) throws IOException {
		Shop.Reply reply;
		String path = request.path();
		if (path.matches(".*\\.(png|jpg|gif)")) {
			reply = new Shop.Reply(200, "image/png", png(0x404040 | (path.hashCode() & 0xbfbfbf)));
		} else {
			try {
				reply = shop.handle(path, request.params());
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = new Shop.Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
			}
		}
		String head = "HTTP/1.1 " + reply.code + (reply.code == 200 ? " OK" : reply.code == 404 ? " Not Found" : " Error") + "\r\n"
				+ "Content-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(ISO_8859_1));
		out.write(reply.body);
		out.flush();
	}

	private synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			KeyStore keys = KeyStore.getInstance(new File(System.getProperty("shopserver.keystore", "target/stub-server.jks")), KEYSTORE_PASSWORD);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, KEYSTORE_PASSWORD);
			tls = SSLContext.getInstance("TLS");
			tls.init(factory.getKeyManagers(), null, null);
		}
		return tls;
	}

	static byte[] png(int rgb) {
		int size = 32;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int i = y * (1 + size * 3) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream zlib = new DeflaterOutputStream(idat)) {
			zlib.write(raw);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] name = type.getBytes(ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(name);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static class Request {
		String method;
		String target;
		byte[] body = new byte[0];

		static Request read(InputStream in) throws IOException {
			String line = readLine(in);
			if (line == null || line.isEmpty()) {
				return null;
			}
			String[] parts = line.split(" ");
			Request request = new Request();
			request.method = parts[0];
			request.target = parts[1];
			int length = 0;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				String name = line.substring(0, colon).trim().toLowerCase();
				String value = line.substring(colon + 1).trim();
				if (name.equals("content-length")) {
					length = Integer.parseInt(value);
				}
			}
			request.body = in.readNBytes(length);
			return request;
		}

		// Read byte by byte from the raw stream, so nothing past the headers is taken from a socket that TLS takes over.
		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1 && b != '\n') {
				if (b != '\r') {
					line.write(b);
				}
			}
			return b == -1 && line.size() == 0 ? null : line.toString(ISO_8859_1);
		}

		String path() {
			String rest = target;
			if (rest.contains("://")) {
				rest = rest.substring(rest.indexOf("://") + 3);
				rest = rest.contains("/") ? rest.substring(rest.indexOf('/')) : "/";
			}
			int query = rest.indexOf('?');
			return query < 0 ? rest : rest.substring(0, query);
		}

		Map<String, String> params() {
			Map<String, String> params = new LinkedHashMap<>();
			int query = target.indexOf('?');
			if (query >= 0) {
				parse(target.substring(query + 1), params);
			}
			parse(new String(body, UTF_8), params);
			return params;
		}

		private static void parse(String form, Map<String, String> into) {
			for (String pair : form.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					into.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
				}
			}
		}
	}
}
