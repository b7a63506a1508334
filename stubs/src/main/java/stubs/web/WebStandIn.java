// Local stand-in web server (http and https on 127.0.0.1) answering the evaluation programs' requests
// from the made-up article list in stubs/web/articles.txt; details in the class comment below.
package stubs.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Local stand-in for the five web services the evaluation programs query: Google Scholar
 * (scholar.google.de), Google web search (www.google.com), the New York Times article search API
 * (api.nytimes.com), the Reuters world news archive (www.reuters.com) and the Businessweek archive
 * (www.businessweek.com). It is not a copy of any of them: it listens on 127.0.0.1 only (http on
 * port 80, https on port 443), picks the service by Host header, and computes only the parts the
 * programs read from the made-up article list in stubs/web/articles.txt (date, site, headline per
 * line).
 * <p>
 * Programs reach it through {@code -Djdk.net.hosts.file=stubs/web/hosts
 * -Djavax.net.ssl.trustStore=stubs/web/standin.jks}, given from the project root. The key store is
 * made with keytool when missing and is not committed. Binding ports 80 and 443 needs root.
 */
public final class WebStandIn {

	private static final Path DIR = Paths.get("stubs", "web");
	private static final Path ARTICLES = DIR.resolve("articles.txt");
	private static final Path KEY_STORE = DIR.resolve("standin.jks");
	private static final String STORE_PASSWORD = "standin";

	/** Julian day number of 1970-01-01. */
	private static final long JDN_EPOCH = 2440588L;
	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
	private static final Pattern BW_DAY = Pattern.compile("/archive/(\\d{4})-(\\d{2})/[^/]+/day(\\d{1,2})\\.html");

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;
	private static List<Article> articles;

	private WebStandIn() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("web stand-in on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), " + articles.size() + " articles");
		new CountDownLatch(1).await();
	}

	/** Starts both servers on ports 80 and 443 of 127.0.0.1. */
	public static synchronized void start() throws Exception {
		articles = readArticles(ARTICLES);
		SSLContext ssl = sslContext(KEY_STORE);
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		pool = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : Arrays.asList(http, https)) {
			server.createContext("/", WebStandIn::handle);
			server.setExecutor(pool);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	// ----------------------------------------------------------------- dispatch

	private static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String body;
		if (host.equals("scholar.google.de")) body = scholar(q);
		else if (host.equals("www.google.com")) body = google(q);
		else if (host.equals("api.nytimes.com")) body = nytimes(q);
		else if (host.equals("www.reuters.com")) body = reuters(q);
		else body = businessweek(ex.getRequestURI().getPath());
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ----------------------------------------------------------------- the five services

	/** Count of articles from as_ylo to as_yhi whose headline holds every query word. */
	private static String scholar(Map<String, String> q) {
		int lo = Integer.parseInt(q.get("as_ylo"));
		int hi = Integer.parseInt(q.get("as_yhi"));
		Set<String> words = words(q.get("q"));
		int hits = select(a -> a.date.getYear() >= lo && a.date.getYear() <= hi && a.words.containsAll(words)).size();
		StringBuilder sb = new StringBuilder("<div id=\"gs_ab_md\">");
		if (hits > 0) sb.append("Ungef\u00e4hr ").append(String.format(Locale.GERMANY, "%,d", hits)).append(" Ergebnisse");
		return page("Google Scholar", sb.append("</div>\n").toString());
	}

	/** One h3.r result per article holding every query word, dated inside the daterange: Julian days. */
	private static String google(Map<String, String> q) {
		String query = q.get("q");
		Matcher m = Pattern.compile("daterange:(\\d+)-(\\d+)").matcher(query);
		m.find();
		long from = Long.parseLong(m.group(1));
		long to = Long.parseLong(m.group(2));
		Set<String> words = words(query);
		StringBuilder sb = new StringBuilder();
		for (Article a : select(a -> a.julianDay() >= from && a.julianDay() <= to && a.words.containsAll(words))) {
			sb.append("<div class=\"g\"><h3 class=\"r\"><a href=\"").append(a.url()).append("\">").append(html(a.headline)).append("</a></h3></div>\n");
		}
		return page(html(query) + " - Google Search", sb.toString());
	}

	/** One line of JSON giving as "hits" the nytimes articles holding every q word from begin_date to end_date. */
	private static String nytimes(Map<String, String> q) {
		LocalDate begin = LocalDate.parse(q.get("begin_date"), YMD);
		LocalDate end = LocalDate.parse(q.get("end_date"), YMD);
		Set<String> words = words(q.get("q"));
		int hits = select(a -> a.site.equals("nytimes") && !a.date.isBefore(begin) && !a.date.isAfter(end) && a.words.containsAll(words)).size();
		return "{\"response\":{\"meta\":{\"hits\":" + hits + "}}}\n";
	}

	/** One div.feature line per reuters article of the date (MMddyyyy) in the query. */
	private static String reuters(Map<String, String> q) {
		String digits = q.get("date").replaceAll("\\D", "");
		LocalDate day = LocalDate.of(Integer.parseInt(digits.substring(4)), Integer.parseInt(digits.substring(0, 2)), Integer.parseInt(digits.substring(2, 4)));
		StringBuilder sb = new StringBuilder("<h1>World News archive for ").append(day).append("</h1>\n<div class=\"module\">\n");
		for (Article a : select(a -> a.site.equals("reuters") && a.date.equals(day))) {
			sb.append("<div class=\"feature\"><h2><a href=\"").append(a.url()).append("\"  >").append(html(a.headline)).append("</a>\n</h2></div>\n");
		}
		return page("World News Archive", sb.append("</div>\n").toString());
	}

	/** One line ending in class="headline">HEADLINE</a></h1> per businessweek article of the day. */
	private static String businessweek(String path) {
		Matcher m = BW_DAY.matcher(path);
		m.matches();
		LocalDate day = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		StringBuilder sb = new StringBuilder("<h2>Archive for ").append(day).append("</h2>\n<ul>\n");
		for (Article a : select(a -> a.site.equals("businessweek") && a.date.equals(day))) {
			sb.append("<li>\n<h1><a href=\"").append(a.url()).append("\" class=\"headline\">").append(html(a.headline)).append("</a></h1>\n</li>\n");
		}
		return page("Businessweek Archive", sb.append("</ul>\n").toString());
	}

	// ----------------------------------------------------------------- helpers

	private static List<Article> select(Predicate<Article> filter) {
		return articles.stream().filter(filter).collect(Collectors.toList());
	}

	/** Lower-case word tokens of a query, leaving out operators such as "allintext:" and "daterange:...". */
	private static Set<String> words(String query) {
		Set<String> words = new HashSet<>();
		for (String token : query.trim().split("\\s+")) {
			if (token.startsWith("daterange:")) continue;
			words.addAll(tokens(token.replaceFirst("^[a-z]+:", "")));
		}
		return words;
	}

	private static Set<String> tokens(String text) {
		Set<String> out = new HashSet<>();
		for (String t : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (!t.isEmpty()) out.add(t);
		}
		return out;
	}

	private static Map<String, String> params(String rawQuery) {
		Map<String, String> out = new HashMap<>();
		if (rawQuery == null) return out;
		for (String pair : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			out.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return out;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n" + body + "</body></html>\n";
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static List<Article> readArticles(Path file) throws IOException {
		List<Article> out = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\t");
			out.add(new Article(LocalDate.parse(f[0]), f[1], f[2]));
		}
		return out;
	}

	/** Loads the key store, first creating it (self-signed, with the JDK's keytool) when the file is missing. */
	private static SSLContext sslContext(Path store) throws Exception {
		if (!Files.exists(store)) {
			Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "standin",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.google.com",
					"-ext", "SAN=dns:www.google.com,dns:scholar.google.de,dns:localhost", "-storetype", "JKS",
					"-keystore", store.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool failed with exit code " + p.exitValue());
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(store)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static final class Article {
		final LocalDate date;
		final String site;
		final String headline;
		final Set<String> words;

		Article(LocalDate date, String site, String headline) {
			this.date = date;
			this.site = site;
			this.headline = headline;
			this.words = tokens(headline);
		}

		long julianDay() {
			return date.toEpochDay() + JDN_EPOCH;
		}

		String url() {
			return "http://www." + site + ".com/" + date.toString().replace('-', '/') + "/";
		}
	}
}
