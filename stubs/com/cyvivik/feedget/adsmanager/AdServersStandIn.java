// Stand-in for the ad hub, the FeedValue ad server and the tracking server, which cannot be had:
// one JDK HTTP server on 127.0.0.1 (ephemeral port) answering in the forms KTAdsManager and
// KTFeedValueAdRequest parse. Written for this project; the start and the tests run it.
package com.cyvivik.feedget.adsmanager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServersStandIn {

	/** Server named by the hub: 1 FeedValue, 4 AdMob, 0 none */
	public volatile int server;
	/** managerConf values, in seconds */
	public volatile int refreshTime = 1;
	public volatile int respawnTime = 3600;
	/** The ad's openUrlInApp and displayTime (0: not sent) */
	public volatile boolean openInApp;
	public volatile int displayTime;
	/** The hub's publisherID parameter (null: the answer has no hubParameters) */
	public volatile String publisherID = "a1stand-in";
	/** The ad's banner_type, and XML added to its element (an alt, an isExpandable...) */
	public volatile int bannerType = 1;
	public volatile String adExtra = "";
	/** Every request received, as "path?query", in order */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private final HttpServer http;
	private final byte[] png;

	public AdServersStandIn(int server) throws IOException {
		this.server = server;
		BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 50; y++) {
				image.setRGB(x, y, Color.ORANGE.getRGB());
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		png = bytes.toByteArray();

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/getadserver.php", ex -> answer(ex, "application/json", hubAnswer()));
		http.createContext("/getads.php", ex -> answer(ex, "text/xml", adsList()));
		http.createContext("/banner.png", ex -> answer(ex, "image/png", png));
		http.createContext("/landing.html", ex -> answer(ex, "text/html", "<html><body>Landing</body></html>"));
		http.createContext("/tracking.html", ex -> answer(ex, "text/html", ""));
		http.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	/** Points KTAdsManager_Constants' three URLs here (after the application's setServerMode). */
	public void install() {
		pointAt(url(""));
	}

	/** Points KTAdsManager_Constants' three URLs at base (a server on this machine). */
	public static void pointAt(String base) {
		KTAdsManager_Constants.HUB_SERVER_URL = base + "/getadserver.php";
		KTAdsManager_Constants.ADS_SERVER_FEEDVALUE_URL = base + "/getads.php";
		KTAdsManager_Constants.STAT_SERVER_FEEDVALUE_URL = base + "/tracking.html";
	}

	/** The queries of the tracking hits received, in order */
	public List<String> hits() {
		List<String> hits = new ArrayList<String>();
		for (String request : requests) {
			if (request.startsWith("/tracking.html?")) {
				hits.add(request.substring("/tracking.html?".length()));
			}
		}
		return hits;
	}

	public void stop() {
		http.stop(0);
	}

	private String hubAnswer() {
		return "{\"server\":" + server + ",\"managerConf\":{\"refreshTime\":\"" + refreshTime
				+ "\",\"respawnTime\":\"" + respawnTime + "\"}"
				+ (publisherID == null ? "" : ",\"hubParameters\":{\"publisherID\":\"" + publisherID + "\"}") + "}";
	}

	private String adsList() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ads_list><ad><id>42</id><weight>1</weight>"
				+ "<url banner_type=\"" + bannerType + "\">" + url("/banner.png") + "</url>" + adExtra
				+ "<destination content_type=\"1\">" + url("/landing.html") + "</destination>"
				+ "<addBannerToCache>0</addBannerToCache><askUserToOpen>0</askUserToOpen>"
				+ "<openUrlInApp>" + (openInApp ? 1 : 0) + "</openUrlInApp>"
				+ "<displayTime>" + displayTime + "</displayTime></ad></ads_list>";
	}

	private void answer(HttpExchange ex, String type, String body) throws IOException {
		answer(ex, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private void answer(HttpExchange ex, String type, byte[] body) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestURI().getPath() + (query == null ? "" : "?" + query));
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
