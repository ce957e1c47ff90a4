// Stand-in for the app's web servers (SafeCoin :8081/:14807, legacy/terms :8196, route/place, Naver, Daum, Kakao, KMA, cloud, CDN on :80).
// The app is pointed here by a JVM hosts file (-Djdk.net.hosts.file=stubs/standin/hosts maps the code's host names to 127.0.0.1)
// or by setting the public static HOST fields (SafeCoinAPI.HOST_8081/HOST_14807, AtlanAPI.HOST, PublicOpenAPI.*_HOST) to "127.0.0.1:<port>/".
// Answers are computed from the seed data (seed.json, dates moved so the newest drive is today); changes live in memory.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

public class WebServerStandIn implements HttpHandler {
	public static final int[] PORTS = {80, 8081, 8196, 14807};
	public final JsonObject db;
	public final Map<String, byte[]> images = new HashMap<>();
	private final List<HttpServer> servers = new ArrayList<>();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private int seq = 100;

	public WebServerStandIn(String seedFile) throws IOException {
		db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
		String last = "0";
		for (JsonElement d : arr(db, "devices")) for (JsonElement r : arr(d.getAsJsonObject(), "drives")) last = max(last, s(r.getAsJsonObject(), "st"));
		shift(db, ChronoUnit.DAYS.between(LocalDate.parse(last.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()));
		db.add("users", new JsonArray());
	}

	public static WebServerStandIn start(String seedFile, int... ports) throws IOException {
		WebServerStandIn s = new WebServerStandIn(seedFile);
		for (int p : ports.length > 0 ? ports : PORTS) {
			HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
			h.createContext("/", s);
			h.setExecutor(s.pool);
			h.start();
			s.servers.add(h);
		}
		return s;
	}

	public int[] ports() {
		return servers.stream().mapToInt(h -> h.getAddress().getPort()).toArray();
	}

	public void stop() {
		for (HttpServer h : servers) h.stop(0);
		servers.clear();
		pool.shutdown();
	}

	public static void main(String[] a) throws IOException {
		int[] p = Arrays.stream(a).skip(1).mapToInt(Integer::parseInt).toArray();
		WebServerStandIn s = start(a.length > 0 ? a[0] : "stubs/standin/seed.json", p);
		System.out.println("WebServerStandIn listening on 127.0.0.1 ports " + Arrays.toString(s.ports()));
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath(), n = p.substring(p.lastIndexOf('/') + 1);
		byte[] body = x.getRequestBody().readAllBytes();
		Map<String, String> q = params(x.getRequestURI().getRawQuery());
		String ct = x.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) q.putAll(params(new String(body, StandardCharsets.UTF_8)));
		Object r;
		try {
			synchronized (this) {
				r = route(n, p, q, body, ct);
			}
		} catch (RuntimeException e) {
			r = n.startsWith("REQ") ? err(100) : e.toString();
		}
		System.out.println("WebServerStandIn " + x.getRequestMethod() + " " + x.getRequestURI());
		byte[] b = r instanceof byte[] ? (byte[]) r : String.valueOf(r).getBytes(StandardCharsets.UTF_8);
		String type = r instanceof byte[] ? (b[0] == (byte) 0x89 ? "image/png" : "image/jpeg")
				: r instanceof JsonObject ? "application/json; charset=UTF-8" : String.valueOf(r).startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(r == null ? 404 : 200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private Object route(String n, String path, Map<String, String> q, byte[] body, String ct) throws IOException {
		JsonObject d = null, o = ok(), u = null;
		if (n.startsWith("REQA") || n.equals("REQ0011")) {
			d = n.equals("REQA002") ? dev("tid", q.get("TID")) : dev("mac", q.getOrDefault("TID", q.get("RSSID")));
			if (d == null) return err(301);
		} else if (n.startsWith("REQF1") && !n.equals("REQF101") && !n.equals("REQF104")) {
			u = find(arr(db, "users"), "key", q.get("KEY"));
			d = u == null ? null : dev("mac", s(u, "mac"));
			if (d == null) return err(301);
			if (!s(u, "key").equals(s(d, "owner"))) return err(305);
		}
		String today = now().substring(0, 8);
		if (path.contains("/supported-apps/")) n = "supported-apps";
		switch (n) {
		case "REQA001":
			JsonArray ti = new JsonArray();
			for (JsonElement e : arr(db, "devices")) if (norm(s(e.getAsJsonObject(), "mac")).equals(norm(q.get("RSSID")))) ti.add(pick(e.getAsJsonObject(), "tid", "modelname", "sockver"));
			o.add("tidinfo", ti);
			return o;
		case "REQA002":
			JsonObject owner = find(arr(db, "users"), "key", s(d, "owner"));
			o.addProperty("bssid", s(d, "mac"));
			o.addProperty("date", owner != null ? s(owner, "date") : s(d, "regdate"));
			o.addProperty("modelname", s(d, "modelname"));
			return o;
		case "REQA003":
			return list(arr(d, "recent"));
		case "REQA005":
			JsonObject me = find(ranking("0", "9", s(d, "ctype")), "Tid", s(d, "tid"));
			List<JsonObject> dr = drives(d, "0", "9");
			o.addProperty("SafeCoin2Score", me.get("mCoin").getAsLong());
			o.addProperty("LastUpdateDate", dr.isEmpty() ? "" : s(dr.get(0), "ed"));
			o.addProperty("RankOfCarType", me.get("Rank").getAsLong());
			o.addProperty("NameOfCarType", s(d, "carName"));
			o.addProperty("CampaignMessage", s(db, "campaign"));
			return o;
		case "REQA006":
			dr = drives(d, "0", "9");
			return dr.isEmpty() ? err(304) : stat(dr.get(0));
		case "REQA071":
			dr = drives(d, "0", "9");
			int i = Integer.parseInt(q.get("PIDX"));
			if (i >= dr.size()) return err(304);
			o.add("data", arr(dr.get(i), "events"));
			return o;
		case "REQA081": case "REQA082": case "REQA083":
			return period(d, n, q);
		case "REQA091": case "REQA092":
			String month = today.substring(0, 6);
			JsonArray rk = ranking("0", "9", n.equals("REQA091") ? s(d, "ctype") : null), page = new JsonArray();
			me = find(rk, "Tid", s(d, "tid"));
			int from = Integer.parseInt(q.get("RANK"));
			if (from == 0) from = Math.max(1, me.get("RNum").getAsInt() - 10);
			for (JsonElement e : rk) if (e.getAsJsonObject().get("RNum").getAsInt() >= from && page.size() < 22) page.add(e);
			o.addProperty("Month", month);
			o.addProperty("Total", rk.size());
			o.add("Rank", me.get("Rank"));
			o.addProperty("Tid", s(d, "tid"));
			o.addProperty("CarName", s(d, "carName"));
			o.addProperty("num", page.size());
			o.add("data", page);
			return o;
		case "REQA093":
			return d.has("parking") ? merge(o, d.getAsJsonObject("parking")) : err(304);
		case "REQ0011":
			String bd = ct.replaceAll(".*boundary=\"?([^;\"]+).*", "$1"), t = new String(body, StandardCharsets.ISO_8859_1);
			int h = t.indexOf("name=\"file\""), b0 = t.indexOf("\r\n\r\n", h) + 4, b1 = t.indexOf("\r\n--" + bd, b0);
			if (h < 0 || b1 < 0) return "Upload failed.";
			String key = s(d, "tid") + "_" + (++seq);
			images.put(key, Arrays.copyOfRange(body, b0, b1));
			JsonObject boot = new JsonObject();
			boot.addProperty("imgsize", b1 - b0);
			boot.addProperty("type", 2000);
			boot.addProperty("time", now());
			boot.addProperty("imgkey", key);
			d.add("boot", boot);
			return "Upload complete.";
		case "REQ0013":
			d = dev("tid", q.get("TID"));
			if (d == null) return err(301);
			return d.has("boot") ? merge(o, d.getAsJsonObject("boot")) : err(304);
		case "REQ0014":
			return images.get(q.get("IMGKEY"));
		case "REQ0501":
			return "<html><head><meta charset=\"utf-8\"></head><body><p>" + esc(s(near(q.get("LON"), q.get("LAT")), "PoiStr")) + "</p><p>" + q.get("LAT") + ", " + q.get("LON") + "</p></body></html>";
		case "REQF101":
			d = dev("mac", q.get("MAC"));
			if (d == null) return err(301);
			u = find(arr(db, "users"), "key", s(d, "owner"));
			if (u == null || !s(u, "eml").equals(q.get("EML"))) {
				u = new JsonObject();
				u.addProperty("key", UUID.randomUUID().toString().replace("-", ""));
				u.addProperty("mac", norm(q.get("MAC")));
				u.addProperty("eml", q.get("EML"));
				u.addProperty("date", now().substring(0, 8));
				arr(db, "users").add(u);
				d.addProperty("owner", s(u, "key"));
			}
			u.addProperty("ver", q.get("VER"));
			o.addProperty("SmartFineFUCKey", s(u, "key"));
			return o;
		case "REQF102":
			if (!"00010809".equals(q.get("IDX"))) {
				u.addProperty("screen", q.get("IDX"));
				return o;
			}
			String[] v = q.get("VAL").split(",");
			int k = v.length >= 5 && v[v.length - 1].length() == 14 && v[v.length - 2].length() == 14 ? v.length - 4 : v.length - 2;
			JsonObject rs = new JsonObject();
			rs.addProperty("RKEY", "R" + (++seq));
			rs.addProperty("POI_NAME", String.join(",", Arrays.copyOf(v, k)));
			rs.addProperty("LAT", v[k]);
			rs.addProperty("LON", v[k + 1]);
			rs.addProperty("BEGIN_DATETIME", k + 2 < v.length ? v[k + 2] : "0");
			rs.addProperty("END_DATETIME", k + 2 < v.length ? v[k + 3] : "0");
			reserve(d, rs);
			return o;
		case "REQF103":
			// a device without a token is not registered
			String token = q.get("DEVTOKEN");
			if (token == null || token.isEmpty() || token.equals("null")) return err(100);
			u.addProperty("token", token);
			o.addProperty("Message", "success");
			return o;
		case "REQF104":
			return list(arr(db, "notices"));
		case "REQF105":
			if (!q.containsKey("RKEY")) d.add("reservations", new JsonArray());
			return !q.containsKey("RKEY") || remove(arr(d, "reservations"), "RKEY", q.get("RKEY")) > 0 ? o : err(304);
		case "REQF106":
			return list(arr(d, "reservations"));
		case "REQF107":
			return remove(arr(d, "recent"), "poi_name", q.get("POI")) > 0 ? o : err(304);
		case "REQF108":
			rs = find(arr(d, "reservations"), "RKEY", q.get("RKEY"));
			if (rs == null) return err(304);
			remove(arr(d, "reservations"), "RKEY", q.get("RKEY"));
			rs.addProperty("BEGIN_DATETIME", "0");
			rs.addProperty("END_DATETIME", "0");
			reserve(d, rs);
			return o;
		case "dayscore.do":
			return legacy(q);
		case "search":
			List<JsonObject> ps = places(q.get("Keyword"), q.get("PosX"), q.get("PosY"), Integer.parseInt(q.getOrDefault("Sort", "0")), -1);
			int pg = Integer.parseInt(q.getOrDefault("Page", "1")), sz = Integer.parseInt(q.getOrDefault("PageSize", "20"));
			JsonArray items = new JsonArray();
			for (JsonObject e : ps.subList(Math.min(ps.size(), (pg - 1) * sz), Math.min(ps.size(), pg * sz))) items.add(pick(e, "PoiStr", "LHCodeNm", "JibunStr", "TelNum", "PoiX", "PoiY", "EPoiX", "EPoiY"));
			o = new JsonObject();
			o.addProperty("TotCnt", ps.size());
			o.addProperty("CurPgNo", pg);
			o.addProperty("ItemCnt", items.size());
			o.add("Item", items);
			return "search_callback(" + o + ")";
		case "simplesearchroute":
			double m = dist(q.get("OrigPosX"), q.get("OrigPosY"), q.get("DestPosX"), q.get("DestPosY")) * 1.3;
			return "simplesearchroute_callback({\"rpresults\":{\"itemcnt\":1,\"rpresult\":[{\"time\":\"" + Math.round(m * 3.6 / db.get("routeKmh").getAsDouble())
					+ "\",\"distance\":\"" + Math.round(m) + "\"}]}})";
		case "searchPlace.xml":
			if (q.getOrDefault("query", "").isEmpty()) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><error><code>010</code><msg>query required</msg><displayMsg>검색어를 입력해 주세요.</displayMsg></error></result>";
			ps = places(q.get("query"), q.get("xPos"), q.get("yPos"), Integer.parseInt(q.getOrDefault("sort", "0")), Double.parseDouble(q.getOrDefault("radius", "-1")));
			pg = Integer.parseInt(q.getOrDefault("pageNo", "1"));
			sz = Integer.parseInt(q.getOrDefault("pageSize", "20"));
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><totalCount>" + ps.size() + "</totalCount><items>");
			for (JsonObject e : ps.subList(Math.min(ps.size(), (pg - 1) * sz), Math.min(ps.size(), pg * sz)))
				x.append("<item><name>").append(esc(s(e, "PoiStr"))).append("</name><address>").append(esc(addr(e))).append("</address><longitude>")
						.append(s(e, "EPoiX")).append("</longitude><latitude>").append(s(e, "EPoiY")).append("</latitude></item>");
			return x.append("</items></result>");
		case "geocode.php":
			x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><geocode>");
			ps = places(q.get("query"), null, null, 0, -1);
			x.append("<total>").append(ps.size()).append("</total>");
			for (JsonObject e : ps) x.append("<item><address>").append(esc(addr(e))).append("</address><point><x>").append(s(e, "EPoiX")).append("</x><y>").append(s(e, "EPoiY")).append("</y></point></item>");
			return x.append("</geocode>");
		case "addr2coord":
			items = new JsonArray();
			for (JsonObject e : places(q.get("q"), null, null, 0, -1)) {
				JsonObject a = new JsonObject();
				String[] l = s(e, "LHCodeNm").split(" "), j = (s(e, "JibunStr") + "-").split("-");
				a.addProperty("buildingAddress", s(e, "PoiStr"));
				a.addProperty("newAddress", "");
				a.addProperty("mountain", "");
				a.addProperty("mainAddress", j[0]);
				a.addProperty("subAddress", j.length > 1 ? j[1] : "");
				for (int c = 1; c <= 3; c++) a.addProperty("localName_" + c, l.length >= c ? l[c - 1] : "");
				a.addProperty("point_x", Double.parseDouble(s(e, "EPoiX")));
				a.addProperty("point_y", Double.parseDouble(s(e, "EPoiY")));
				items.add(a);
			}
			JsonObject ch = new JsonObject();
			ch.addProperty("totalCount", items.size());
			ch.addProperty("pageCount", items.size());
			ch.add("item", items);
			o = new JsonObject();
			o.add("channel", ch);
			return o;
		// Each document here carries only an address object and the reply has no meta part, unlike
		// Kakao's coord2address, which also returns meta.total_count and a road_address (null
		// where there is none) in every document. No KakaoAK Authorization header is needed here,
		// while Kakao answers 401 without one.
		case "coord2address.json":
			JsonArray docs = new JsonArray();
			JsonObject pl = near(q.get("x"), q.get("y"));
			if (pl != null) {
				String[] l = s(pl, "LHCodeNm").split(" "), j = (s(pl, "JibunStr") + "-").split("-");
				JsonObject a = new JsonObject(), dc = new JsonObject();
				a.addProperty("address_name", addr(pl));
				a.addProperty("region_1depth_name", l[0]);
				a.addProperty("region_2depth_name", String.join(" ", Arrays.copyOfRange(l, 1, l.length - 1)));
				a.addProperty("region_3depth_name", l[l.length - 1]);
				a.addProperty("mountain_yn", "N");
				a.addProperty("main_address_no", j[0]);
				a.addProperty("sub_address_no", j.length > 1 ? j[1] : "");
				a.addProperty("zip_code", "");
				dc.add("address", a);
				docs.add(dc);
			}
			o = new JsonObject();
			o.add("documents", docs);
			return o;
		// Here and for getMiddleLandWeather the reply is always JSON, whatever _type asks, and
		// serviceKey is never checked. The KMA service answers in XML unless _type=json is sent,
		// and returns an error for a missing or unregistered serviceKey.
		case "ForecastSpaceData":
			return kma(shortForecast(q), q, false);
		case "getMiddleLandWeather":
			JsonObject it = new JsonObject();
			it.addProperty("regId", q.get("regId"));
			LocalDate tm = LocalDate.parse(q.get("tmFc").substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
			for (int day = 3; day <= 7; day++) {
				JsonObject w = weather(tm.plusDays(day));
				it.addProperty("wf" + day + "Am", sky(w));
				it.addProperty("wf" + day + "Pm", sky(w));
			}
			JsonArray one = new JsonArray();
			one.add(it);
			return kma(one, q, true);
		case "supported-apps":
			items = new JsonArray();
			for (JsonElement e : arr(db, "supportedApps")) {
				JsonObject a = new JsonObject();
				a.add("packageName", e);
				items.add(a);
			}
			o = new JsonObject();
			o.add("data", items);
			return o;
		case "terms.html":
			return s(db, "terms");
		case "":
			return "<html><body>ok</body></html>";
		}
		if (n.endsWith(".png") || n.endsWith(".jpg")) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(n.hashCode() | 0x404040));
			g.fillRect(8, 16, 48, 32);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(img, n.endsWith(".png") ? "png" : "jpg", os);
			return os.toByteArray();
		}
		return null;
	}

	// REQA006 fields of one drive: SafeScore/DangerScore = % of safe/danger events, DriveScore = 100 - DangerScore
	private JsonObject stat(JsonObject r) {
		JsonArray ev = arr(r, "events");
		long loc = l(r, "local"), hw = l(r, "highway"), dist = loc + hw, min = l(r, "localMin") + l(r, "highwayMin");
		int danger = pct(cnt(ev, "drivetype", 1), ev.size());
		StringBuilder dtc = new StringBuilder();
		for (JsonElement e : arr(r, "dtc")) dtc.append(dtc.length() > 0 ? ":" : "").append(e.getAsInt());
		JsonObject o = ok();
		o.addProperty("StDrive", s(r, "st"));
		o.addProperty("EdDrive", s(r, "ed"));
		o.addProperty("SafeScore", pct(cnt(ev, "drivetype", 2), ev.size()));
		o.addProperty("DangerScore", danger);
		o.addProperty("Mission", l(r, "mission"));
		o.addProperty("DriveScore", Math.max(0, 100 - danger));
		o.addProperty("Distance", dist);
		o.addProperty("DriveMin", min);
		o.addProperty("AvgSpeed", min > 0 ? dist * 60 / 1000 / min : 0);
		o.addProperty("HighwayRate", dist > 0 ? hw * 100 / dist : 0);
		o.addProperty("ComplianceRate", 100 - pct(cnt(ev, "eventtype", 150), ev.size()));
		o.addProperty("QuickInc", cnt(ev, "eventtype", 130));
		o.addProperty("QuickDec", cnt(ev, "eventtype", 140));
		o.addProperty("OverSpeed", cnt(ev, "eventtype", 150));
		o.addProperty("AvgFuel", l(r, "fuel"));
		o.addProperty("FuelCost", l(r, "fuelCost"));
		o.addProperty("Diagnostics", dtc.length() > 0 ? dtc.toString() : "-1");
		return o;
	}

	// 코인 = 주행거리(km) × 안전운전 점수 + 미션 (the app's calcLastSafeCoin)
	private long coin(JsonObject r) {
		JsonObject st = stat(r);
		return (long) (st.get("DriveScore").getAsInt() * st.get("Distance").getAsLong() / 1000.0) + st.get("Mission").getAsLong();
	}

	// drives started on days from..to (yyyyMMdd prefixes compare as text), newest first
	private List<JsonObject> drives(JsonObject d, String from, String to) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonElement e : arr(d, "drives")) {
			String day = s(e.getAsJsonObject(), "st").substring(0, 8);
			if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) r.add(e.getAsJsonObject());
		}
		r.sort((a, b) -> s(b, "st").compareTo(s(a, "st")));
		return r;
	}

	// devices by coins in the period; equal coins share a Rank, RNum counts rows
	private JsonArray ranking(String from, String to, String ctype) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : arr(db, "devices")) {
			JsonObject d = e.getAsJsonObject(), row = new JsonObject();
			if (ctype != null && !ctype.equals(s(d, "ctype"))) continue;
			long c = 0;
			for (JsonObject r : drives(d, from, to)) c += coin(r);
			row.addProperty("Tid", s(d, "tid"));
			row.addProperty("mCoin", c);
			row.addProperty("CTypeID", s(d, "ctype"));
			row.addProperty("CarName", s(d, "carName"));
			rows.add(row);
		}
		rows.sort((a, b) -> Long.compare(l(b, "mCoin"), l(a, "mCoin")));
		JsonArray r = new JsonArray();
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).addProperty("Rank", i > 0 && l(rows.get(i), "mCoin") == l(rows.get(i - 1), "mCoin") ? l(rows.get(i - 1), "Rank") : i + 1);
			rows.get(i).addProperty("RNum", i + 1);
			r.add(rows.get(i));
		}
		return r;
	}

	// REQA081/082/083: per day (WEEK Sun-Sat around the date, MONTH) or per month (YEAR)
	private JsonObject period(JsonObject d, String n, Map<String, String> q) {
		String from, to, w = q.get("WEEK");
		if (w != null) {
			LocalDate day = LocalDate.parse(w, DateTimeFormatter.BASIC_ISO_DATE), sun = day.minusDays(day.getDayOfWeek().getValue() % 7);
			from = sun.format(DateTimeFormatter.BASIC_ISO_DATE);
			to = sun.plusDays(6).format(DateTimeFormatter.BASIC_ISO_DATE);
		} else {
			from = q.containsKey("MONTH") ? q.get("MONTH") : q.get("YEAR");
			to = from + "99";
		}
		int len = q.containsKey("YEAR") ? 6 : 8;
		TreeMap<String, long[]> g = new TreeMap<>();
		for (JsonObject r : drives(d, from, to)) {
			long[] a = g.computeIfAbsent(s(r, "st").substring(0, len), k -> new long[4]);
			a[0] += l(r, "local");
			a[1] += l(r, "highway");
			a[2] += l(r, "localMin");
			a[3] += l(r, "highwayMin");
		}
		JsonArray data = new JsonArray();
		for (Map.Entry<String, long[]> e : g.entrySet()) {
			long[] a = e.getValue();
			JsonObject row = new JsonObject();
			row.addProperty("drivedate", e.getKey());
			if (n.equals("REQA081")) {
				row.addProperty("locroaddistance", a[0]);
				row.addProperty("highwaydistance", a[1]);
			} else if (n.equals("REQA082")) {
				row.addProperty("locroadminute", a[2]);
				row.addProperty("highwayminute", a[3]);
			} else {
				row.addProperty("locroadavgspeed", a[2] > 0 ? a[0] * 60 / 1000 / a[2] : 0);
				row.addProperty("highwayavgspeed", a[3] > 0 ? a[1] * 60 / 1000 / a[3] : 0);
			}
			data.add(row);
		}
		return list(data);
	}

	// old-model dayscore.do: whitespace (rank) or tab (fine_safetycoin_list, rank2) separated tokens at the positions the app reads
	private String legacy(Map<String, String> q) {
		JsonObject d = dev("tid", q.get("tid"));
		if (d == null) d = dev("mac", q.get("tid"));
		if (d == null) return "fail";
		String m = q.get("method");
		if (m.equals("rank")) {
			String y = q.get("year");
			JsonArray rk = ranking(y, y + "9999", null);
			JsonObject me = find(rk, "Tid", s(d, "tid"));
			long dist = 0;
			for (JsonObject r : drives(d, y, y + "9999")) dist += l(r, "local") + l(r, "highway");
			String[] t = fill(19);
			t[0] = m;
			t[5] = String.valueOf(rk.size());
			t[6] = String.valueOf(l(me, "Rank"));
			t[7] = String.valueOf(l(me, "mCoin"));
			t[8] = String.format("%04d", dist);
			t[16] = s(d, "ctype");
			t[17] = s(d, "carNum");
			t[18] = s(d, "nick");
			return String.join(" ", t);
		}
		String from = ymd(q, "s_"), to = ymd(q, "e_");
		if (m.equals("rank2")) {
			JsonArray rk = ranking(from, to, null);
			StringBuilder b = new StringBuilder("rank2>" + rk.size());
			for (JsonElement e : rk) {
				JsonObject dv = dev("tid", s(e.getAsJsonObject(), "Tid"));
				String[] t = fill(55);
				t[0] = String.valueOf(l(e.getAsJsonObject(), "Rank"));
				t[1] = l(e.getAsJsonObject(), "mCoin") + ".0";
				t[6] = s(dv, "regdate");
				t[9] = s(dv, "ctype");
				t[10] = s(dv, "carNum");
				t[11] = s(dv, "nick");
				b.append('\t').append(String.join("\t", t));
			}
			return b.toString();
		}
		if (!m.equals("fine_safetycoin_list")) return "fail";
		List<JsonObject> dr = drives(d, from, to.substring(0, 6) + "00");
		long mile = 0, coins = 0, top = 0, longest = 0, fuelSum = 0, fuelN = 0, best = 0;
		StringBuilder rec = new StringBuilder();
		for (JsonObject r : dr) {
			JsonObject st = stat(r);
			JsonArray ev = arr(r, "events");
			long dist = l(st, "Distance"), c = coin(r), fuel = l(st, "AvgFuel");
			mile += dist;
			coins += c;
			longest = Math.max(longest, dist);
			top = Math.max(top, l(st, "AvgSpeed"));
			for (JsonElement e : ev) top = Math.max(top, l(e.getAsJsonObject(), "avgspeed"));
			if (fuel > 0) {
				fuelSum += fuel;
				fuelN++;
				best = Math.max(best, fuel);
			}
			String[] t = fill(52), sd = {s(r, "st").substring(0, 4), s(r, "st").substring(4, 6), s(r, "st").substring(6, 8), s(r, "st").substring(8, 12)};
			System.arraycopy(sd, 0, t, 8, 4);
			t[19] = fuel > 0 ? "1" : "0";
			t[22] = String.valueOf(cnt(ev, "drivetype", 2));
			t[23] = String.valueOf(cnt(ev, "drivetype", 1));
			t[31] = t[33] = String.valueOf(cnt(ev, "eventtype", 110));
			t[32] = t[34] = String.valueOf(cnt(ev, "eventtype", 120));
			t[35] = t[36] = String.valueOf(cnt(ev, "eventtype", 210));
			t[38] = String.valueOf(dist);
			t[40] = String.valueOf(l(st, "DriveMin"));
			t[41] = String.valueOf(l(st, "AvgSpeed"));
			t[42] = String.valueOf(fuel);
			t[43] = String.valueOf(c);
			rec.append('\t').append(String.join("\t", t));
		}
		String[] p = fill(49);
		p[38] = String.valueOf(top);
		p[41] = fuelN > 0 ? String.valueOf(fuelSum / fuelN) : "null";
		p[42] = String.valueOf(mile);
		p[44] = String.valueOf(coins);
		p[47] = fuelN > 0 ? String.valueOf(best) : "null";
		p[48] = longest + "<br>";
		return String.join("\t", p) + rec;
	}

	private List<JsonObject> places(String query, String x, String y, int sort, double radius) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonElement e : arr(db, "places")) {
			JsonObject p = e.getAsJsonObject();
			boolean hit = query != null && !query.isEmpty();
			for (String w : hit ? query.trim().split("\\s+") : new String[0]) hit &= (s(p, "PoiStr") + " " + addr(p)).contains(w);
			if (hit && (radius < 0 || x == null || dist(x, y, s(p, "EPoiX"), s(p, "EPoiY")) <= radius)) r.add(p);
		}
		String[] by = {"PoiStr", "dist", "views", "checkins", "recommend"};
		String k = sort == 1 && x == null ? "PoiStr" : by[Math.max(0, Math.min(4, sort))];
		r.sort(k.equals("PoiStr") ? Comparator.comparing(p -> s(p, "PoiStr"))
				: k.equals("dist") ? Comparator.comparingDouble(p -> dist(x, y, s(p, "EPoiX"), s(p, "EPoiY"))) : Comparator.comparingLong(p -> -l(p, k)));
		return r;
	}

	private JsonObject near(String x, String y) {
		List<JsonObject> r = places(" ", x, y, 1, -1);
		return r.isEmpty() ? null : r.get(0);
	}

	// KMA 동네예보: PTY, SKY, T3H every 3 h after the base time for 3 days, TMN at 06, TMX at 15
	private JsonArray shortForecast(Map<String, String> q) {
		String base = q.get("base_date");
		int bt = Integer.parseInt(q.get("base_time"));
		JsonArray r = new JsonArray();
		for (int day = 0; day < 3; day++) {
			LocalDate date = LocalDate.parse(base, DateTimeFormatter.BASIC_ISO_DATE).plusDays(day);
			JsonObject w = weather(date);
			long tmn = l(w, "tmn"), tmx = l(w, "tmx");
			for (int hh = 0; hh < 24; hh += 3) {
				if (day == 0 && hh * 100 <= bt) continue;
				double f = Math.max(0, 1 - Math.abs(hh - 15) / 9.0);
				String[][] c = {{"PTY", s(w, "pty")}, {"SKY", s(w, "sky")}, {"T3H", String.valueOf(Math.round(tmn + (tmx - tmn) * f))},
						{"TMN", hh == 6 ? tmn + ".0" : null}, {"TMX", hh == 15 ? tmx + ".0" : null}};
				for (String[] cv : c) {
					if (cv[1] == null) continue;
					JsonObject it = new JsonObject();
					it.addProperty("baseDate", base);
					it.addProperty("baseTime", q.get("base_time"));
					it.addProperty("category", cv[0]);
					it.addProperty("fcstDate", date.format(DateTimeFormatter.BASIC_ISO_DATE));
					it.addProperty("fcstTime", String.format("%02d00", hh));
					it.addProperty("fcstValue", cv[1]);
					it.addProperty("nx", q.get("nx"));
					it.addProperty("ny", q.get("ny"));
					r.add(it);
				}
			}
		}
		return r;
	}

	private JsonObject weather(LocalDate date) {
		JsonArray w = arr(db, "weather");
		long i = ChronoUnit.DAYS.between(LocalDate.now(), date);
		return w.get((int) Math.max(0, Math.min(w.size() - 1, i))).getAsJsonObject();
	}

	private static String sky(JsonObject w) {
		String[] pty = {null, "흐리고 비", "비 또는 눈", "흐리고 눈"}, sky = {"", "맑음", "구름조금", "구름많음", "흐림"};
		String p = pty[(int) l(w, "pty")];
		return p != null ? p : sky[(int) l(w, "sky")];
	}

	// {"response":{"header":..,"body":{items:{item:..},numOfRows,pageNo,totalCount}}}; the mid forecast's one item is a single object
	private static JsonObject kma(JsonArray all, Map<String, String> q, boolean one) {
		int rows = Integer.parseInt(q.getOrDefault("numOfRows", "10")), pg = Integer.parseInt(q.getOrDefault("pageNo", "1"));
		JsonArray page = new JsonArray();
		for (int i = (pg - 1) * rows; i < Math.min(all.size(), pg * rows); i++) page.add(all.get(i));
		JsonObject items = new JsonObject(), body = new JsonObject(), head = new JsonObject(), res = new JsonObject(), o = new JsonObject();
		items.add("item", one ? page.get(0) : page);
		body.add("items", items);
		body.addProperty("numOfRows", rows);
		body.addProperty("pageNo", pg);
		body.addProperty("totalCount", all.size());
		head.addProperty("resultCode", "0000");
		head.addProperty("resultMsg", "OK");
		res.add("header", head);
		res.add("body", body);
		o.add("response", res);
		return o;
	}

	private static void reserve(JsonObject d, JsonObject rs) {
		JsonArray a = arr(d, "reservations");
		if ("0".equals(s(rs, "BEGIN_DATETIME"))) remove(a, "BEGIN_DATETIME", "0");
		List<JsonElement> l = new ArrayList<>();
		a.forEach(l::add);
		l.add(rs);
		l.sort(Comparator.comparing(e -> s(e.getAsJsonObject(), "BEGIN_DATETIME")));
		JsonArray r = new JsonArray();
		l.forEach(r::add);
		d.add("reservations", r);
	}

	private JsonObject dev(String k, String v) {
		if (v == null) return null;
		for (JsonElement e : arr(db, "devices")) if (k.equals("mac") ? norm(s(e.getAsJsonObject(), k)).equals(norm(v)) : s(e.getAsJsonObject(), k).equals(v)) return e.getAsJsonObject();
		return null;
	}

	private static JsonObject find(JsonArray a, String k, String v) {
		for (JsonElement e : a) if (s(e.getAsJsonObject(), k).equals(v)) return e.getAsJsonObject();
		return null;
	}

	private static int remove(JsonArray a, String k, String v) {
		int n = a.size();
		for (Iterator<JsonElement> i = a.iterator(); i.hasNext(); ) if (s(i.next().getAsJsonObject(), k).equals(v)) i.remove();
		return n - a.size();
	}

	private static JsonObject list(JsonArray a) {
		if (a.size() == 0) return err(304);
		JsonObject o = ok();
		o.add("data", a);
		return o;
	}

	private static JsonObject ok() {
		return err(0);
	}

	private static JsonObject err(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("Result", code);
		return o;
	}

	private static JsonObject merge(JsonObject o, JsonObject from) {
		from.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.add(k, from.get(k));
		return o;
	}

	private static JsonArray arr(JsonObject o, String k) {
		if (!o.has(k)) o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static long l(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsLong() : 0;
	}

	private static int cnt(JsonArray a, String k, int v) {
		int n = 0;
		for (JsonElement e : a) if (l(e.getAsJsonObject(), k) == v) n++;
		return n;
	}

	private static int pct(int n, int of) {
		return of > 0 ? Math.round(100f * n / of) : 0;
	}

	private static String addr(JsonObject p) {
		return s(p, "LHCodeNm") + " " + s(p, "JibunStr");
	}

	private static double dist(String x1, String y1, String x2, String y2) {
		double la = Double.parseDouble(y1), dx = (Double.parseDouble(x2) - Double.parseDouble(x1)) * Math.cos(Math.toRadians(la)) * 111320, dy = (Double.parseDouble(y2) - la) * 110540;
		return Math.sqrt(dx * dx + dy * dy);
	}

	private static String norm(String mac) {
		return mac == null ? "" : mac.replace(":", "").toUpperCase(Locale.US);
	}

	private static String max(String a, String b) {
		return a.compareTo(b) >= 0 ? a : b;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}

	private static String ymd(Map<String, String> q, String p) {
		return String.format("%s%02d%02d", q.get(p + "year"), Integer.parseInt(q.get(p + "month")), Integer.parseInt(q.get(p + "day")));
	}

	private static String[] fill(int n) {
		String[] t = new String[n];
		Arrays.fill(t, "-");
		return t;
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	// moves every seed date (yyyyMMdd or yyyyMMddHHmmss text) by whole days
	private static void shift(JsonElement e, long days) {
		if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) {
			JsonElement c = e.getAsJsonArray().get(i);
			if (moved(c, days) != null) e.getAsJsonArray().set(i, moved(c, days));
			else shift(c, days);
		}
		else if (e.isJsonObject()) for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
			if (moved(c.getValue(), days) != null) c.setValue(moved(c.getValue(), days));
			else shift(c.getValue(), days);
		}
	}

	private static JsonElement moved(JsonElement e, long days) {
		if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString() || !e.getAsString().matches("20\\d{6}(\\d{6})?")) return null;
		String v = e.getAsString();
		return new JsonPrimitive(LocalDate.parse(v.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE).plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE) + v.substring(8));
	}
}
