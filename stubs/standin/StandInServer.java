/*
 * Stand-in for the app's servers (a test and development replacement, not the real service).
 * One local HTTP server on 127.0.0.1 that the app reaches through the JVM settings
 * http.proxyHost/http.proxyPort; it answers every host the app calls: the content server
 * (through Catalog), pictures, video files, the upgrade check and its APK, feedback, the log
 * switch, log uploads and the stat report hosts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer {

	private static final List<String> STAT_HOSTS = Arrays.asList("stat.vendor.example", "stat.videoapp.example",
			"stat.obrilor.net");
	private static StandInServer running;

	private final HttpServer server;
	private final ExecutorService pool;
	private final Catalog catalog;
	private final File uploadDir;
	private final byte[] apk;
	private final List<String> requests = new ArrayList<>();
	private final List<String> reports = new ArrayList<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final AtomicInteger uploads = new AtomicInteger();
	private volatile String upgradeFlag = "none";
	private volatile String upgradeVersion;
	private volatile boolean apkCut;
	private volatile String logFlag = "0";

	private StandInServer(int port) throws IOException {
		catalog = Catalog.load();
		uploadDir = Files.createTempDirectory("standin-uploads").toFile();
		apk = new byte[64 * 1024];
		new Random(20240101L).nextBytes(apk);
		byte[] head = "stand-in apk for com.obrilor.video\n".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(head, 0, apk, 0, head.length);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** 每个 JVM 只启动一次(空闲端口)，并把 HTTP 代理指向自己 */
	public static synchronized StandInServer start() {
		return start(0);
	}

	private static synchronized StandInServer start(int port) {
		if (running == null) {
			if (System.getProperty("java.awt.headless") == null) {
				System.setProperty("java.awt.headless", "true");
			}
			try {
				running = new StandInServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.port()));
			System.out.println("stand-in uploads go to " + running.uploadDir);
		}
		return running;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void setUpgrade(String flag, String latestVersion) {
		upgradeFlag = flag;
		upgradeVersion = latestVersion;
	}

	/** true 时 APK 少发一个字节，MD5 与升级检查给的不符 */
	public void setApkCut(boolean cut) {
		apkCut = cut;
	}

	public void setLogFlag(String flag) {
		logFlag = flag;
	}

	public File uploadDir() {
		return uploadDir;
	}

	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public List<String> reports() {
		synchronized (requests) {
			return new ArrayList<>(reports);
		}
	}

	public byte[] apkBytes() {
		return apk.clone();
	}

	public void stop() {
		synchronized (StandInServer.class) {
			server.stop(0);
			pool.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		StandInServer s = start(Integer.getInteger("standin.port", 0));
		s.setUpgrade(System.getProperty("standin.upgrade", "none"), System.getProperty("standin.version"));
		s.setLogFlag(System.getProperty("standin.logflag", "0"));
		System.out.println("stand-in listening on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	// ---------------- 分发 ----------------

	private void handle(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			// through the proxy every request names its absolute URL
			String host = uri.getHost().toLowerCase(Locale.ROOT);
			String line = ex.getRequestMethod() + " " + uri;
			synchronized (requests) {
				requests.add(line);
				if (STAT_HOSTS.contains(host)) {
					reports.add(line);
				}
			}
			String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			Map<String, String> q = query(uri.getRawQuery());
			String trimmed = path.replaceAll("^/+|/+$", "");
			if (STAT_HOSTS.contains(host)) {
				sendJson(ex, 200, Catalog.json(Catalog.obj("return", "succ")));
				return;
			}
			switch (host) {
			case "jsonfe.videoapp.example":
				String body = catalog.answer(trimmed, q);
				if (body != null) {
					sendJson(ex, 200, body);
					return;
				}
				break;
			case "img.videoapp.example":
				if (path.endsWith(".png")) {
					send(ex, 200, "image/png", png(path));
					return;
				}
				break;
			case "video.videoapp.example":
				Catalog.Episode e = catalog.videoFile(path);
				if (e != null) {
					video(ex, e);
					return;
				}
				break;
			case "update.example":
				if ("update/check_android.php".equals(trimmed)) {
					sendJson(ex, 200, upgrade(q.getOrDefault("v", "")));
					return;
				}
				if (upgradeVersion != null && path.equals("/apk/" + apkName(upgradeVersion))) {
					send(ex, 200, "application/vnd.android.package-archive", apkCut ? Arrays.copyOf(apk, apk.length - 1) : apk);
					return;
				}
				break;
			case "api.example":
				if ("api/zeus_feedback".equals(trimmed)) {
					feedback(ex);
					return;
				}
				break;
			case "update.vendor.example":
				if (trimmed.startsWith("app/config")) {
					sendJson(ex, 200, Catalog.json(Catalog.obj("flag", logFlag)));
					return;
				}
				break;
			case "service-log.vendor.example":
				if ("app/index.php".equals(trimmed)) {
					upload(ex, q.get("type"));
					return;
				}
				break;
			default:
				break;
			}
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException ignored) {
				// 回答头已发出或连接已断
			}
		} finally {
			ex.close();
		}
	}

	/** 参数值可能是原样的，也可能是 URL 编码的，一律解码；同名参数取第一个 */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				q.putIfAbsent(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
		send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------- 图片与视频 ----------------

	/** 单色 PNG，颜色由路径决定；焦点图是宽图 */
	private byte[] png(String path) {
		return images.computeIfAbsent(path, p -> {
			boolean wide = p.contains("/focus/");
			BufferedImage img = new BufferedImage(wide ? 320 : 120, 160, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB(Math.floorMod(p.hashCode(), 360) / 360f, 0.55f, 0.8f);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}

	/** 视频文件：大小与下载信息一致，内容现场生成，支持 Range: bytes=N- */
	private static void video(HttpExchange ex, Catalog.Episode e) throws IOException {
		long size = e.size;
		long from = 0;
		long to = size - 1;
		int code = 200;
		Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (m.matches()) {
			from = Long.parseLong(m.group(1));
			if (from >= size) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.sendResponseHeaders(code, to - from + 1);
		int seed = e.hashid.hashCode();
		byte[] buf = new byte[8192];
		try (OutputStream out = ex.getResponseBody()) {
			for (long pos = from; pos <= to; ) {
				int n = (int) Math.min(buf.length, to - pos + 1);
				for (int i = 0; i < n; i++) {
					buf[i] = (byte) (seed ^ ((pos + i) * 2654435761L >>> 11));
				}
				out.write(buf, 0, n);
				pos += n;
			}
		} catch (IOException closed) {
			// 客户端只读了长度或中途断开
		}
	}

	// ---------------- 升级 ----------------

	private static String apkName(String version) {
		return "obrilor-video-" + version + ".apk";
	}

	/** 客户端版本低于 setUpgrade 给的最新版本时回答 prompt/force，否则 none */
	private String upgrade(String clientVersion) {
		String latest = upgradeVersion == null ? clientVersion : upgradeVersion;
		String flag = upgradeFlag;
		if ("none".equals(flag) || compareVersions(clientVersion, latest) >= 0) {
			return Catalog.json(Catalog.obj("flag", "none", "version", latest));
		}
		String url = "http://update.example/apk/" + apkName(latest);
		return Catalog.json(Catalog.obj("flag", flag, "version", latest, "name", apkName(latest),
				"filesize", String.valueOf(apk.length), "url", URLEncoder.encode(url, StandardCharsets.UTF_8),
				"md5", URLEncoder.encode(Catalog.hex(Catalog.md5(apk)), StandardCharsets.UTF_8)));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(number(x, i), number(y, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------- 意见反馈 ----------------

	/** 表单字段 client, ver, type, askDescription, email, qq, phone (UTF-8 URL 编码) */
	private static void feedback(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> f = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String type = f.getOrDefault("type", "").trim();
		String email = f.getOrDefault("email", "").trim();
		String qq = f.getOrDefault("qq", "").trim();
		String phone = f.getOrDefault("phone", "").trim();
		String msg = null;
		if (type.isEmpty()) {
			msg = "empty type";
		} else if (!type.matches("[1-5]")) {
			msg = "invalid type";
		} else if (f.getOrDefault("askDescription", "").trim().isEmpty()) {
			msg = "empty askDescription";
		} else if (email.isEmpty() && qq.isEmpty() && phone.isEmpty()) {
			msg = "empty contact-value";
		} else if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
			msg = "invalid email";
		} else if (!qq.isEmpty() && !qq.matches("[1-9]\\d{4,10}")) {
			msg = "invalid QQ";
		} else if (!phone.isEmpty() && !phone.matches("1\\d{10}")) {
			msg = "invalid phone";
		}
		sendJson(ex, 200, Catalog.json(msg == null ? Catalog.obj("status", "succ") : Catalog.obj("status", "fail", "msg", msg)));
	}

	// ---------------- 日志上传 ----------------

	/** 把收到的文件(请求体，文件名取自 Content-Disposition)存进 uploadDir */
	private void upload(HttpExchange ex, String type) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(
				String.valueOf(ex.getRequestHeaders().getFirst("Content-Disposition")));
		String name = fn.find() ? fn.group(1) : "upload.bin";
		if (!"crash".equals(type) && !"ub".equals(type)) {
			sendJson(ex, 400, Catalog.fail("invalid type"));
			return;
		}
		if (body.length == 0) {
			sendJson(ex, 400, Catalog.fail("empty upload"));
			return;
		}
		String safe = new File(name).getName().replaceAll("[^\\w.-]", "_");
		File file = new File(uploadDir, String.format("%03d-%s-%s", uploads.incrementAndGet(), type, safe));
		Files.write(file.toPath(), body);
		sendJson(ex, 200, Catalog.json(Catalog.obj("return", "succ", "file", file.getName())));
	}
}
