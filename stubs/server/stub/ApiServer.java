// Stands in for the app's API server (the real one is not available): serves on the app's api_host setting the JSON
// endpoints, web pages, images and update file the app calls (paths as in config/ApiUrls), computing every
// answer from the request, the data in stubs/server/data.json and the users' state kept in memory.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
	/** The app's address setting, api_host in src/main/res/values/strings.xml. */
	private static final String HOST = readHost();
	private static final String SIGN_KEY = "galtanex-app-sign";
	private static final int PAGE_SIZE = 10;
	private static final double MAX = Double.MAX_VALUE;
	// Filter codes: code n covers [BOUNDS[n-1], BOUNDS[n]).
	private static final double[] PRICE_BOUNDS = {0, 3, 5, 8, 10, 15, 20, 30, MAX};
	private static final double[] COTY_BOUNDS = {0, 1, 3, 5, 8, MAX};
	private static final double[] MILEAGE_BOUNDS = {0, 1, 3, 6, 10, MAX};
	private static final double[] DISPLACEMENT_BOUNDS = {0, 1.0, 1.6, 2.0, 3.0, MAX};
	private static final Pattern SLIDER = Pattern.compile("b(\\d+(?:\\.\\d+)?)-e(\\d+(?:\\.\\d+)?)");
	// hot flag, label, label colour
	private static final String[][] FLAGS = {{"practice", "实用代步", "3cb371"}, {"new", "准新车", "ff9600"},
			{"transfer", "可迁全国", "1e90ff"}, {"sell", "急售", "ff4040"}, {"worth", "超值", "ff6600"}, {"nice", "精品", "9932cc"}};
	private static final String[] BARGAIN_TIPS = {"按车主报价出价，成交把握最大", "小幅砍价，车主很可能接受",
			"适度砍价，车主可能接受", "大幅砍价，需要车主再考虑", "底价出价，成交机会较小"};
	private static final List<String> USER_CALLS = Arrays.asList("car/add_favour", "car/cancel_favour",
			"car/subscribe_price", "car/bargain_info", "car/bargain_offer", "user/offer", "user/appointment_list",
			"user/delete_appointment", "user/bargain_list", "user/delete_bargain", "user/collection_list",
			"user/delete_collection", "user/remind_list", "user/delete_remind", "user/browse_list", "user/delete_browse");
	// Robolectric loads this class once per sandbox: the first copy in the JVM binds the port, and all copies
	// share the SMS outbox through these system properties.
	private static final String RUNNING_KEY = "stub.ApiServer.running";
	private static final String OUTBOX_KEY = "stub.ApiServer.outbox";

	private static ApiServer instance;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Data data;
	private final Random random = new SecureRandom();
	private final Map<String, String> codes = new HashMap<>(); // phone -> code not used yet
	private final Map<String, User> usersByPhone = new HashMap<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final Map<String, Map<String, Double>> offers = new HashMap<>(); // car id -> user id -> offer in 万

	private static class Data {
		String consult_telephone, appointment_telephone;
		Map<String, String> version;
		List<String> adverts;
		List<Slide> slides;
		Map<String, Page> pages;
		List<City> cities;
		List<Brand> brands;
		List<Car> cars;
		List<Appointment> appointments;
	}

	private static class Slide { String title, pic, page; }

	private static class Page { String title, text; }

	private static class City { String id, city_name, pinyin; double lat, lng; }

	private static class Brand { String id, car_name, pinyin, country; boolean hot; List<Series> series; }

	private static class Series { String id, car_name; transient Brand brand; }

	private static class Car {
		String id, series_id, city_id, title, license_time, shelves_time, gearbox, emission_standard, fuel_type,
				colour, location, model;
		double price, new_price, mileage, displacement;
		int seat;
		List<String> flags;
		boolean sold;
		transient Series series;
	}

	private static class Appointment { String telephone, car_id; int days_from_now; }

	private static class User {
		final String id, phone;
		// car ids, oldest first
		final Set<String> favours = new LinkedHashSet<>(), reminds = new LinkedHashSet<>(),
				bargains = new LinkedHashSet<>(), browse = new LinkedHashSet<>();
		final Map<String, LocalDate> appointments = new LinkedHashMap<>(); // car id -> viewing day

		User(String id, String phone) { this.id = id; this.phone = phone; }
	}

	private ApiServer() throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/data.json"), UTF_8)) {
			data = gson.fromJson(in, Data.class);
		}
		for (Brand b : data.brands) {
			for (Series s : b.series) s.brand = b;
		}
		for (Car c : data.cars) {
			c.series = data.brands.stream().flatMap(b -> b.series.stream())
					.filter(s -> s.id.equals(c.series_id)).findFirst().get();
		}
	}

	private static String readHost() {
		try {
			String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), UTF_8);
			Matcher m = Pattern.compile("name=\"api_host\"[^>]*>([^<]+)<").matcher(strings);
			m.find();
			return m.group(1).trim();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Starts the server once per JVM (later calls return the running one). */
	public static synchronized ApiServer start() {
		if (instance == null) {
			try {
				ApiServer server = new ApiServer();
				if (System.getProperties().putIfAbsent(RUNNING_KEY, "true") == null) {
					HttpServer http = HttpServer.create(new InetSocketAddress(URI.create(HOST).getHost(), URI.create(HOST).getPort()), 0);
					http.createContext("/", server::handle);
					// started from a daemon thread, so its dispatcher thread is a daemon too and never keeps the JVM alive
					Thread starter = new Thread(http::start);
					starter.setDaemon(true);
					starter.start();
					starter.join();
				}
				instance = server;
			} catch (IOException e) {
				System.getProperties().remove(RUNNING_KEY);
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	/** The last SMS code sent to this phone, or null. */
	public static String lastCode(String phone) {
		return outbox().get(phone);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> outbox() {
		return (Map<String, String>) System.getProperties().computeIfAbsent(OUTBOX_KEY, k -> new ConcurrentHashMap<String, String>());
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			Map<String, Object> json = path.startsWith("/api/") ? api(path.substring(5), p) : null;
			String html = path.startsWith("/h5/") ? html(path.substring(4), p) : null;
			if (json != null) {
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(json).getBytes(UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
			} else if (html != null) {
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
			} else if (path.startsWith("/download/") && path.endsWith(".apk")) {
				byte[] apk = new byte[4096];
				new Random(path.hashCode()).nextBytes(apk);
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** The query string and the form body, both UTF-8 url-encoded. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** A plain image in a colour taken from its name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[240 * 160];
		Arrays.fill(pixels, name.hashCode() & 0xffffff | 0x404040);
		image.setRGB(0, 0, 240, 160, pixels, 0, 240);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A web page, or null; a car's detail page served to a logged-in user goes into the browse history. */
	private String html(String name, Map<String, String> p) {
		String title, text;
		Matcher m = Pattern.compile("car/(\\w+)\\.html").matcher(name);
		if (m.matches() && car(m.group(1)) != null) {
			Car c = car(m.group(1));
			title = c.title;
			text = "车主报价" + price(c.price) + " · " + licenseStr(c) + " · " + city(c.city_id).city_name;
			User u = user(p);
			if (u != null) touch(u.browse, c.id);
		} else if (data.pages.containsKey(name)) {
			title = data.pages.get(name).title;
			text = data.pages.get(name).text;
		} else {
			return null;
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head>\n<body><h1>" + title + "</h1><p>" + text + "</p></body></html>\n";
	}

	// ---- JSON endpoints ----

	private Map<String, Object> api(String name, Map<String, String> p) {
		switch (name) {
		case "startup_advert":
			return ok("startupadvert_list", data.adverts.stream().map(a -> obj("pic_path", img(a))).collect(Collectors.toList()));
		case "version":
			return ok("version_info", obj("version_id", data.version.get("version_id"),
					"update_content", data.version.get("update_content"), "is_update", data.version.get("is_update"),
					"download_path", HOST + "/download/" + data.version.get("file")));
		case "home_page":
			return homePage(p);
		case "car_brand":
			return brands();
		case "city_list":
			return cities(v(p, "location"));
		case "search_car":
			return page("car_list", data.cars.stream().filter(c -> !c.sold && matches(c, p))
					.sorted(order(v(p, "order_by"))).collect(Collectors.toList()), p, this::row);
		case "sold_car_list":
			return page("car_list", data.cars.stream().filter(c -> c.sold && is(p, "brand_id", c.series.brand.id)
					&& is(p, "series_id", c.series_id) && is(p, "license_time", c.license_time))
					.sorted(order("5")).collect(Collectors.toList()), p, this::row);
		case "send_code":
			return sendCode(v(p, "telephone"), v(p, "skin"));
		case "login":
			return login(v(p, "telephone"), v(p, "skin"), v(p, "verification"));
		case "car/share":
			return car(v(p, "car_id")) == null ? error("1", "车辆不存在") : share(car(v(p, "car_id")));
		default:
			return USER_CALLS.contains(name) ? userCall(name, p) : null;
		}
	}

	private Map<String, Object> homePage(Map<String, String> p) {
		List<Object> slides = new ArrayList<>();
		for (Slide s : data.slides) {
			slides.add(obj("title", s.title, "pic_path", img(s.pic),
					"action", obj("type", "h5", "param", obj("url", HOST + "/h5/" + s.page))));
		}
		String cityId = v(p, "city_id");
		List<Object> cars = data.cars.stream().filter(c -> !c.sold && (cityId.isEmpty() || cityId.equals("0") || c.city_id.equals(cityId)))
				.sorted(order("5")).limit(PAGE_SIZE).map(this::row).collect(Collectors.toList());
		return ok("slide_list", slides, "recommend_list", cars);
	}

	private Map<String, Object> brands() {
		List<Object> hot = new ArrayList<>();
		Map<String, List<Object>> groups = new TreeMap<>();
		data.brands.stream().sorted(Comparator.comparing(b -> b.pinyin)).forEach(b -> {
			Map<String, Object> item = obj("id", b.id, "car_name", b.car_name, "first_tab", initial(b.pinyin),
					"android_pic_path", img("brand_" + b.id));
			if (b.hot) hot.add(item);
			groups.computeIfAbsent(initial(b.pinyin), k -> new ArrayList<>()).add(with(item, "child", b.series.stream()
					.map(s -> obj("id", s.id, "car_name", s.car_name, "android_pic_path", img("series_" + s.id)))
					.collect(Collectors.toList())));
		});
		return ok("hot_brand_list", hot, "classify_list", grouped(groups));
	}

	/** Cities grouped by initial, and the one nearest to "lng,lat" (none when no fix: missing or 0,0). */
	private Map<String, Object> cities(String location) {
		Map<String, List<Object>> groups = new TreeMap<>();
		data.cities.stream().sorted(Comparator.comparing(c -> c.pinyin)).forEach(c -> groups
				.computeIfAbsent(initial(c.pinyin), k -> new ArrayList<>()).add(cityItem(c)));
		Map<String, Object> answer = ok("city_list", grouped(groups));
		String[] lngLat = location.split(",");
		try {
			double lng = Double.parseDouble(lngLat[0]), lat = Double.parseDouble(lngLat[1]);
			if (lng != 0 || lat != 0) {
				double cos = Math.cos(Math.toRadians(lat));
				answer.put("location_info", cityItem(data.cities.stream().min(Comparator.comparingDouble(c ->
						Math.pow(c.lat - lat, 2) + Math.pow((c.lng - lng) * cos, 2))).get()));
			}
		} catch (RuntimeException e) {
			// no usable location: no located city
		}
		return answer;
	}

	private static Map<String, Object> cityItem(City c) {
		return obj("id", c.id, "city_name", c.city_name, "first_tab", initial(c.pinyin));
	}

	private static List<Object> grouped(Map<String, List<Object>> groups) {
		return groups.entrySet().stream().map(e -> obj("first_tab", e.getKey(), "tab_list", e.getValue()))
				.collect(Collectors.toList());
	}

	private boolean matches(Car c, Map<String, String> p) {
		String keyword = v(p, "keyword").toLowerCase(Locale.ROOT);
		String cityId = v(p, "city_id");
		for (String[] flag : FLAGS) {
			if (!v(p, flag[0]).isEmpty() && !c.flags.contains(flag[0])) return false;
		}
		return (c.title + " " + c.series.brand.car_name + " " + c.series.car_name).toLowerCase(Locale.ROOT).contains(keyword)
				&& (cityId.isEmpty() || cityId.equals("0") || cityId.equals(c.city_id))
				&& is(p, "brand_id", c.series.brand.id) && is(p, "series_id", c.series_id)
				&& priceMatches(v(p, "price"), c.price)
				&& in(v(p, "coty"), ChronoUnit.MONTHS.between(YearMonth.parse(c.license_time), YearMonth.now()) / 12.0, COTY_BOUNDS)
				&& in(v(p, "mileage"), c.mileage, MILEAGE_BOUNDS) && in(v(p, "displacement"), c.displacement, DISPLACEMENT_BOUNDS)
				&& is(p, "model", c.model) && is(p, "seat", String.valueOf(c.seat)) && is(p, "gearbox", c.gearbox)
				&& is(p, "emission_standard", c.emission_standard) && is(p, "fuel_type", c.fuel_type)
				&& is(p, "colour", c.colour) && is(p, "country", c.series.brand.country) && is(p, "location", c.location);
	}

	/** A price code, or the slider's "b<lo>-e<hi>" in 万 (hi 51 and over: no upper bound). */
	private static boolean priceMatches(String code, double price) {
		Matcher m = SLIDER.matcher(code);
		if (!m.matches()) return in(code, price, PRICE_BOUNDS);
		double hi = Double.parseDouble(m.group(2));
		return price >= Double.parseDouble(m.group(1)) && (hi >= 51 || price <= hi);
	}

	private static boolean in(String code, double value, double[] bounds) {
		if (code.isEmpty()) return true;
		try {
			int n = Integer.parseInt(code);
			return n >= 1 && n < bounds.length && value >= bounds[n - 1] && value < bounds[n];
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** order_by: "" as listed, 1 cheapest, 2 dearest, 3 youngest, 4 least mileage, 5 newest on sale. */
	private static Comparator<Car> order(String orderBy) {
		switch (orderBy) {
		case "1": return Comparator.comparingDouble(c -> c.price);
		case "2": return Comparator.comparingDouble((Car c) -> c.price).reversed();
		case "3": return Comparator.comparing((Car c) -> c.license_time).reversed();
		case "4": return Comparator.comparingDouble(c -> c.mileage);
		case "5": return Comparator.comparing((Car c) -> c.shelves_time).reversed();
		default: return (a, b) -> 0;
		}
	}

	private Map<String, Object> sendCode(String phone, String skin) {
		if (phone.isEmpty()) return error("1", "请输入手机号");
		if (!sign(phone).equals(skin)) return error("1", "签名错误");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		outbox().put(phone, code);
		return ok();
	}

	private Map<String, Object> login(String phone, String skin, String code) {
		if (!sign(phone).equals(skin)) return error("1", "签名错误");
		if (code.isEmpty() || !code.equals(codes.get(phone))) return error("1", "验证码错误");
		codes.remove(phone);
		User user = usersByPhone.computeIfAbsent(phone, k -> newUser(phone));
		String sessionId = new BigInteger(128, random).toString(16);
		sessions.put(sessionId, user);
		return ok("id", user.id, "sessionId", sessionId);
	}

	private User newUser(String phone) {
		User user = new User(String.valueOf(10001 + usersByPhone.size()), phone);
		for (Appointment a : data.appointments) {
			if (a.telephone.equals(phone)) user.appointments.put(a.car_id, LocalDate.now().plusDays(a.days_from_now));
		}
		return user;
	}

	/** The user of a valid userId + sessionId pair, or null. */
	private User user(Map<String, String> p) {
		User user = sessions.get(v(p, "sessionId"));
		return user != null && user.id.equals(v(p, "userId")) ? user : null;
	}

	private Map<String, Object> share(Car c) {
		return ok("action", obj("type", "share", "param", obj("share_title", c.title,
				"share_description", "车主报价" + price(c.price) + "，" + licenseStr(c), "share_url", detailUrl(c),
				"share_logo", img("car_" + c.id + "_1"))));
	}

	private Map<String, Object> userCall(String name, Map<String, String> p) {
		User u = user(p);
		if (u == null) {
			return with(error("-1", "请先登录"), "action", obj("type", "view", "param", obj("androidClassName",
					"UserLoginActivity", "androidNativeParam", obj(), "reqParam", obj(), "returnHTML", "1")));
		}
		if (name.startsWith("user/delete_")) {
			Collection<String> set = name.endsWith("appointment") ? u.appointments.keySet() : name.endsWith("bargain")
					? u.bargains : name.endsWith("collection") ? u.favours : name.endsWith("remind") ? u.reminds : u.browse;
			for (String id : v(p, "car_id").split(",")) {
				set.remove(id.trim());
				if (set == u.bargains && offers.containsKey(id.trim())) offers.get(id.trim()).remove(u.id);
			}
			return ok();
		}
		switch (name) {
		case "user/appointment_list":
			List<String> ids = new ArrayList<>(u.appointments.keySet());
			// upcoming (view_state 0) soonest first, history (1) latest first
			boolean history = v(p, "view_state").equals("1");
			ids.removeIf(id -> u.appointments.get(id).isBefore(LocalDate.now()) != history);
			ids.sort(Comparator.comparing(u.appointments::get));
			if (history) Collections.reverse(ids);
			return page("appointment_list", cars(ids), p, this::row);
		case "user/bargain_list":
			return userList("bargain_list", u.bargains, p, c -> bargainRow(c, u));
		case "user/collection_list":
			return userList("collection_list", u.favours, p, this::row);
		case "user/remind_list":
			return userList("remind_list", u.reminds, p, this::row);
		case "user/browse_list":
			return userList("browse_list", u.browse, p, this::row);
		}
		Car c = car(v(p, "car_id"));
		if (c == null) return error("1", "车辆不存在");
		switch (name) {
		case "car/add_favour":
			touch(u.favours, c.id);
			return ok();
		case "car/cancel_favour":
			u.favours.remove(c.id);
			return ok();
		case "car/subscribe_price":
			touch(u.reminds, c.id);
			return ok();
		case "car/bargain_info":
			return bargainInfo(c);
		default: // car/bargain_offer, user/offer (a raise)
			return offer(u, c, v(p, "offer"), name.equals("user/offer"));
		}
	}

	/** The user's cars of a list, newest first, on the `sold` tab (0 on sale, 1 delisted). */
	private Map<String, Object> userList(String key, Set<String> carIds, Map<String, String> p,
			Function<Car, Map<String, Object>> row) {
		List<String> ids = new ArrayList<>(carIds);
		Collections.reverse(ids);
		String sold = v(p, "sold");
		List<Car> cars = cars(ids);
		cars.removeIf(c -> !sold.isEmpty() && c.sold != sold.equals("1"));
		return page(key, cars, p, row);
	}

	/** Five price levels from the owner's price (highest chance) down to 85% of it. */
	private Map<String, Object> bargainInfo(Car c) {
		double min = Math.round(c.price * 85) / 100.0;
		List<Object> levels = new ArrayList<>();
		for (int i = 0; i < BARGAIN_TIPS.length; i++) {
			levels.add(obj("bargain_price", price(c.price - i * (c.price - min) / (BARGAIN_TIPS.length - 1)),
					"bargain_tips", BARGAIN_TIPS[i]));
		}
		return ok("car_info", obj("id", c.id, "brand_str", c.series.brand.car_name + " " + c.series.car_name,
				"title", c.title, "owner_price", decimal(c.price), "max_price", decimal(c.price), "min_price", decimal(min)),
				"bargain_info", levels);
	}

	/** An offer in 万 ("12.5" or "12.5万"); a raise must top the user's last offer. */
	private Map<String, Object> offer(User u, Car c, String text, boolean raise) {
		double price;
		try {
			price = Double.parseDouble(text.replace("万", "").trim());
		} catch (NumberFormatException e) {
			price = 0;
		}
		if (!(price > 0)) return error("1", "请输入正确的价格");
		Map<String, Double> carOffers = offers.computeIfAbsent(c.id, k -> new HashMap<>());
		if (raise && carOffers.containsKey(u.id) && price <= carOffers.get(u.id)) return error("1", "加价须高于您的出价");
		carOffers.put(u.id, price);
		touch(u.bargains, c.id);
		return ok();
	}

	// ---- rows ----

	private Map<String, Object> row(Car c) {
		List<Object> labels = new ArrayList<>();
		for (String[] flag : FLAGS) {
			if (c.flags.contains(flag[0])) labels.add(obj("label_name", flag[1], "label_color", flag[2]));
		}
		List<Object> pics = Arrays.asList(img("car_" + c.id + "_1"), img("car_" + c.id + "_2"), img("car_" + c.id + "_3"));
		return obj("id", c.id, "car_id", c.id, "title", c.title, "pic_path", pics.get(0), "pic_path_list", pics,
				"license_str", licenseStr(c), "owner_price_str", price(c.price), "new_car_str", "新车含税价",
				"new_car_price_str", price(c.new_price), "down_payment_str", "首付" + price(c.price * 0.3),
				"full_payment_str", "全款" + price(c.price), "label_list", labels, "action", carAction(c));
	}

	private Map<String, Object> bargainRow(Car c, User u) {
		Map<String, Double> carOffers = offers.get(c.id);
		Map<String, Object> row = row(c);
		row.put("city_name", city(c.city_id).city_name);
		row.put("my_offer", price(carOffers.get(u.id)));
		row.put("max_offer", price(Collections.max(carOffers.values())));
		row.put("offer_num_str", carOffers.size() + "人出价");
		row.put("shelves_time_str", c.shelves_time + "上架");
		row.put("consult_telephone", data.consult_telephone);
		return row;
	}

	/** Opens the car's detail screen; reqParam gives its calls (by URL suffix) the car id. */
	private Map<String, Object> carAction(Car c) {
		List<Object> carParam = Collections.singletonList(obj("key", "car_id", "value", c.id));
		Map<String, Object> reqParam = obj();
		for (String suffix : new String[] {"add_favour", "cancel_favour", "subscribe_price", "share", "bargain_info"}) {
			reqParam.put(suffix, carParam);
		}
		return obj("type", "view", "param", obj("androidClassName", "CarDetailActivity", "androidNativeParam",
				obj("url", detailUrl(c), "car_id", c.id, "title", c.title, "consult_telephone", data.consult_telephone,
						"appointment_telephone", data.appointment_telephone), "reqParam", reqParam));
	}

	private <T> Map<String, Object> page(String key, List<T> items, Map<String, String> p,
			Function<T, Map<String, Object>> row) {
		int size = number(v(p, "page_size"), PAGE_SIZE), page = number(v(p, "page"), 1);
		List<Object> rows = items.stream().skip((long) (page - 1) * size).limit(size).map(row).collect(Collectors.toList());
		return ok(key, rows, "page_info", obj("page", String.valueOf(page), "page_size", String.valueOf(size),
				"page_total", String.valueOf((items.size() + size - 1) / size), "record_count", String.valueOf(items.size())));
	}

	// ---- helpers ----

	private Car car(String id) {
		return data.cars.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
	}

	private List<Car> cars(List<String> ids) {
		return ids.stream().map(this::car).collect(Collectors.toList());
	}

	private City city(String id) {
		return data.cities.stream().filter(c -> c.id.equals(id)).findFirst().get();
	}

	private static String licenseStr(Car c) {
		return c.license_time.replace("-", "年") + "月上牌 | " + decimal(c.mileage) + "万公里";
	}

	private static String detailUrl(Car c) {
		return HOST + "/h5/car/" + c.id + ".html";
	}

	private static String img(String name) {
		return HOST + "/img/" + name + ".png";
	}

	private static String initial(String pinyin) {
		return pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
	}

	private static String price(double wan) {
		return decimal(wan) + "万";
	}

	private static String decimal(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private static String sign(String phone) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((phone + SIGN_KEY).getBytes(UTF_8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Moves a car id to the newest end. */
	private static void touch(Set<String> ids, String id) {
		ids.remove(id);
		ids.add(id);
	}

	private static String v(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	/** An empty parameter matches anything, otherwise equality. */
	private static boolean is(Map<String, String> p, String key, String value) {
		return v(p, key).isEmpty() || v(p, key).equals(value);
	}

	private static int number(String s, int fallback) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
		map.put(key, value);
		return map;
	}

	private static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> map = obj("error_code", "0", "error_msg", "成功");
		map.putAll(obj(keysAndValues));
		return map;
	}

	private static Map<String, Object> error(String code, String message) {
		return obj("error_code", code, "error_msg", message);
	}
}
