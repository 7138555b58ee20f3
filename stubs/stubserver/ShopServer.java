/*
 * Stands in for the shop's real server, which cannot be had. It answers every path of
 * UrlString from its own state in memory, seeded from seed.json beside it (with past orders
 * of its user), and listens on 127.0.0.1 only. Image urls of the seed point at the server
 * itself, which answers them with placeholder.png; uploaded avatars are served back at the url
 * it returns.
 * Alone: java -Dshop.port=8765 stubserver.ShopServer (the app reads -Dshop.server=<base url>).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {

	/** A refusal: answered as {"err": message} with HTTP 200. */
	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	private final HttpServer http;
	private final String base;
	private final byte[] placeholder;
	private final Random random = new Random();
	private int nextId = 100;

	private final Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	private final JSONArray ads = new JSONArray();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> passwords = new HashMap<String, String>(); // user id -> password
	private final Map<String, String> captchas = new HashMap<String, String>(); // phone -> latest
	private final Map<String, Map<String, Integer>> carts = new HashMap<String, Map<String, Integer>>();
	private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	private final Map<String, List<JSONObject>> addresses = new HashMap<String, List<JSONObject>>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private ShopServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		placeholder = read("placeholder.png");
		JSONObject seed = new JSONObject(new String(read("seed.json"), StandardCharsets.UTF_8));
		for (JSONObject s : list(seed.getJSONArray("shops"))) {
			s.put("logo", url(s.getString("logo")));
			shops.put(s.getString("id"), s);
		}
		for (JSONObject p : list(seed.getJSONArray("products"))) {
			p.put("product_id", p.getString("id")).put("images", url(p.getString("images")));
			products.put(p.getString("id"), p);
		}
		for (JSONObject a : list(seed.getJSONArray("ads"))) {
			ads.put(a.put("image", url(a.getString("image"))).put("url", url(a.getString("url"))));
		}
		comments.addAll(list(seed.getJSONArray("comments")));
		for (JSONObject u : list(seed.getJSONArray("users"))) {
			passwords.put(u.getString("id"), (String) u.remove("password"));
			users.put(u.getString("id"), u);
		}
		for (JSONObject o : list(seed.getJSONArray("orders"))) {
			order(o, o.getJSONObject("address"), o.getInt("status"));
		}
		http.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port (see getBaseUrl). */
	public static ShopServer start(int port) throws Exception {
		ShopServer server = new ShopServer(port);
		server.http.start();
		return server;
	}

	/** The base address the app's UrlString must use, e.g. http://127.0.0.1:8765/ */
	public String getBaseUrl() {
		return base;
	}

	public static void main(String[] args) throws Exception {
		ShopServer server = start(Integer.parseInt(System.getProperty("shop.port", "8765")));
		System.out.println("shop server on " + server.getBaseUrl());
	}

	private byte[] read(String name) throws IOException {
		try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	/** Prefixes each of the comma-joined seed paths with this server's base address. */
	private String url(String paths) {
		StringBuilder sb = new StringBuilder();
		for (String path : paths.split(",")) {
			sb.append(sb.length() > 0 ? "," : "").append(base).append(path);
		}
		return sb.toString();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] out;
		int code = 200;
		String type = "application/json; charset=utf-8";
		if ("GET".equals(ex.getRequestMethod())) {
			synchronized (this) {
				out = uploads.containsKey(path) ? uploads.get(path)
						: path.startsWith("img/") ? placeholder : null;
			}
			if (out == null) {
				code = 404;
				out = new byte[0];
			} else {
				type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(out));
			}
		} else {
			JSONObject answer;
			try {
				answer = answer(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
			} catch (Refusal r) {
				answer = err(r.getMessage());
			} catch (Exception e) {
				answer = err("请求有误");
			}
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static JSONObject err(String text) {
		try {
			return new JSONObject().put("err", text);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject msg(String text) throws Exception {
		return new JSONObject().put("msg", text);
	}

	private synchronized JSONObject answer(String path, String type, byte[] body) throws Exception {
		if (path.equals("updateHead")) {
			byte[] file = filePart(type, body, "files");
			if (file == null) {
				throw new Refusal("没有上传文件");
			}
			String key = "upload/" + (++nextId) + ".jpg";
			uploads.put(key, file);
			return new JSONObject().put("files", new JSONArray().put(new JSONObject().put("url", base + key)));
		}
		JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
		String phone = req.optString("phone");
		switch (path) {
		case "get_captcha": {
			if (!phone.matches("\\d{11}")) {
				throw new Refusal("请输入正确的手机号");
			}
			String captcha = String.format("%06d", random.nextInt(1000000));
			captchas.put(phone, captcha);
			return new JSONObject().put("captcha", captcha);
		}
		case "register": {
			checkCaptcha(req);
			if (byPhone(phone) != null) {
				throw new Refusal("该手机号已注册");
			}
			JSONObject user = new JSONObject().put("id", "" + (++nextId)).put("phone", phone)
					.put("name", phone).put("img", "");
			users.put(user.getString("id"), user);
			passwords.put(user.getString("id"), req.optString("password"));
			return new JSONObject().put("user", user);
		}
		case "login": {
			JSONObject user = byPhone(phone);
			if (user == null) {
				throw new Refusal("该手机号未注册");
			}
			if (!passwords.get(user.getString("id")).equals(req.optString("password"))) {
				throw new Refusal("密码错误");
			}
			return new JSONObject().put("user", user);
		}
		case "changePassword": {
			checkCaptcha(req);
			JSONObject user = byPhone(phone);
			if (user == null) {
				throw new Refusal("该手机号未注册");
			}
			passwords.put(user.getString("id"), req.optString("password"));
			return msg("密码修改成功");
		}
		case "ChangeUserImgPath":
			user(req).put("name", req.optString("name")).put("img", req.optString("head"));
			return msg("修改成功");
		case "feedback":
			if (req.optString("content").trim().isEmpty()) {
				throw new Refusal("请输入反馈内容");
			}
			feedbacks.add(req);
			return msg("感谢您的反馈");
		case "getAds":
			return data(ads);
		case "getShopList": {
			final double lng = req.optDouble("longitude", 0), lat = req.optDouble("latitude", 0);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject s : shops.values()) {
				found.add(new JSONObject().put("id", s.get("id")).put("name", s.get("name"))
						.put("logo", s.get("logo")).put("description", s.get("description"))
						.put("distance", "" + metres(lng, lat, s.getDouble("lng"), s.getDouble("lat"))));
			}
			found.sort(Comparator.comparingLong(s -> Long.parseLong(s.optString("distance"))));
			return data(new JSONArray(found));
		}
		case "getCategroyList": {
			JSONObject shop = shops.get(req.optString("shopid"));
			if (shop == null) {
				throw new Refusal("商家不存在");
			}
			JSONArray result = new JSONArray();
			for (JSONObject c : list(shop.getJSONArray("categories"))) {
				result.put(new JSONObject(c.toString()).put("shop_id", shop.get("id")));
			}
			return data(result);
		}
		case "getProductList": {
			String shopid = req.optString("shopid"), categoryid = req.optString("categoryid");
			JSONObject shop = shops.get(shopid);
			boolean known = false;
			for (JSONObject c : shop == null ? new ArrayList<JSONObject>() : list(shop.getJSONArray("categories"))) {
				known |= c.get("category_id").equals(categoryid);
			}
			if (!known) {
				return err("分类不存在").put("msg", "分类不存在");
			}
			JSONArray result = new JSONArray();
			for (JSONObject p : products.values()) {
				if (p.get("shop_id").equals(shopid) && p.get("category_id").equals(categoryid)) {
					result.put(p);
				}
			}
			return data(result);
		}
		case "search": {
			JSONArray result = new JSONArray();
			for (JSONObject p : products.values()) {
				if (p.getString("name").contains(req.optString("keyword"))) {
					result.put(p);
				}
			}
			return new JSONObject().put("product", result);
		}
		case "getProductInfo":
			return new JSONObject().put("data", product(req));
		case "getProductComments": {
			String id = product(req).getString("id");
			JSONArray result = new JSONArray();
			for (JSONObject c : comments) {
				if (c.get("product_id").equals(id)) {
					result.put(c);
				}
			}
			return data(result);
		}
		case "favoriteGet": {
			JSONArray result = new JSONArray();
			for (String id : favourites(req)) {
				result.put(products.get(id));
			}
			return data(result);
		}
		case "favoriteAdd":
			if (!favourites(req).add(product(req).getString("id"))) {
				throw new Refusal("已经收藏过了");
			}
			return msg("收藏成功");
		case "favoriteDel":
			if (!favourites(req).remove(req.optString("productid"))) {
				throw new Refusal("没有收藏该商品");
			}
			return msg("已取消收藏");
		case "cartGet": {
			JSONArray result = new JSONArray();
			for (Map.Entry<String, Integer> line : cart(req).entrySet()) {
				result.put(line(line.getKey(), line.getValue()).put("user_id", req.optString("userid")));
			}
			return data(result);
		}
		case "cartAdd":
			cart(req).merge(product(req).getString("id"), count(req.optString("number")), Integer::sum);
			return msg("加入购物车成功");
		case "cartDel": {
			Map<String, Integer> cart = cart(req);
			String id = req.optString("productid");
			if (!cart.containsKey(id)) {
				throw new Refusal("购物车中没有该商品");
			}
			int left = cart.get(id) - count(req.optString("number"));
			if (left > 0) {
				cart.put(id, left);
			} else {
				cart.remove(id);
			}
			return msg("删除成功");
		}
		case "addressGet":
			user(req);
			return data(new JSONArray(addressList(req)));
		case "addressAdd": {
			user(req);
			JSONObject address = fillAddress(new JSONObject().put("id", "" + (++nextId)), req);
			addressList(req).add(0, address);
			return msg("添加成功").put("data", new JSONArray().put(address));
		}
		case "addressModify":
			user(req);
			fillAddress(address(req), req);
			return msg("修改成功");
		case "submitOrder": {
			user(req);
			JSONObject order = order(req, address(req), 0);
			for (JSONObject item : list(order.getJSONArray("items"))) {
				cart(req).remove(item.getString("id"));
			}
			return msg("下单成功").put("orderid", order.get("id"));
		}
		case "getOrderList": {
			user(req);
			JSONArray result = new JSONArray();
			for (JSONObject o : orders) {
				if (o.get("user_id").equals(req.optString("userid"))) {
					result.put(o);
				}
			}
			return data(result);
		}
		case "createPayment": {
			user(req);
			for (JSONObject o : orders) {
				if (o.get("id").equals(req.optString("orderid")) && o.get("user_id").equals(req.optString("userid"))) {
					if (o.getInt("status") != 0) {
						throw new Refusal("该订单不是待付款订单");
					}
					return new JSONObject().put("payInfo", "out_trade_no=\"" + o.get("id") + "\"&subject=\""
							+ o.get("name") + "\"&total_fee=\"" + o.get("total_price") + "\"");
				}
			}
			throw new Refusal("订单不存在");
		}
		default:
			throw new Refusal("未知接口");
		}
	}

	private static JSONObject data(JSONArray array) throws Exception {
		return new JSONObject().put("data", array);
	}

	private JSONObject byPhone(String phone) throws Exception {
		for (JSONObject u : users.values()) {
			if (u.getString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	private void checkCaptcha(JSONObject req) {
		String phone = req.optString("phone");
		if (!captchas.containsKey(phone) || !captchas.get(phone).equals(req.optString("captcha"))) {
			throw new Refusal("验证码错误");
		}
		captchas.remove(phone);
	}

	private JSONObject user(JSONObject req) {
		JSONObject user = users.get(req.optString("userid"));
		if (user == null) {
			throw new Refusal("用户不存在");
		}
		return user;
	}

	/** The product named by productid (and, when sent, in shop shopid). */
	private JSONObject product(JSONObject req) {
		JSONObject p = products.get(req.optString("productid"));
		String shopid = req.optString("shopid");
		if (p == null || !(shopid.isEmpty() || shopid.equals(p.optString("shop_id")))) {
			throw new Refusal("商品不存在");
		}
		return p;
	}

	/** A copy of the product with its quantity, as cart lines and order items carry it. */
	private JSONObject line(String productid, int number) throws Exception {
		return new JSONObject(products.get(productid).toString()).put("number", "" + number);
	}

	/**
	 * Places the user's order (userid, shopid, data [{productid, number}]) with the given status:
	 * its lines priced from the catalogue, total_price their sum, the shop's name and logo, and
	 * the address as receiver. The newest order comes first.
	 */
	private JSONObject order(JSONObject req, JSONObject address, int status) throws Exception {
		JSONArray wanted = req.optJSONArray("data");
		if (wanted == null || wanted.length() == 0) {
			throw new Refusal("请选择商品");
		}
		JSONArray items = new JSONArray();
		int total = 0;
		for (JSONObject w : list(wanted)) {
			JSONObject p = products.get(w.optString("productid"));
			if (p == null) {
				throw new Refusal("商品不存在");
			}
			int number = count(w.optString("number"));
			items.put(line(p.getString("id"), number));
			total += number * Integer.parseInt(p.getString("price"));
		}
		JSONObject shop = shops.get(req.optString("shopid"));
		if (shop == null) {
			shop = shops.get(items.getJSONObject(0).getString("shop_id"));
		}
		JSONObject order = new JSONObject().put("id", "" + (++nextId)).put("user_id", req.optString("userid"))
				.put("status", status).put("name", shop.get("name")).put("logo", shop.get("logo"))
				.put("total_price", "" + total).put("deliver_charge", "0")
				.put("receiver_name", address.get("name")).put("receiver_phone", address.get("phone"))
				.put("receiver_address", address.getString("location") + address.getString("address"))
				.put("items", items);
		orders.add(0, order);
		return order;
	}

	private static int count(String number) {
		try {
			int n = Integer.parseInt(number.trim());
			if (n > 0) {
				return n;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Refusal("数量不正确");
	}

	private Set<String> favourites(JSONObject req) {
		return favourites.computeIfAbsent(user(req).optString("id"), k -> new LinkedHashSet<String>());
	}

	private Map<String, Integer> cart(JSONObject req) {
		return carts.computeIfAbsent(user(req).optString("id"), k -> new LinkedHashMap<String, Integer>());
	}

	private List<JSONObject> addressList(JSONObject req) {
		return addresses.computeIfAbsent(req.optString("userid"), k -> new ArrayList<JSONObject>());
	}

	private JSONObject address(JSONObject req) throws Exception {
		for (JSONObject a : addressList(req)) {
			if (a.get("id").equals(req.optString("addressid"))) {
				return a;
			}
		}
		throw new Refusal("收货地址不存在");
	}

	private static JSONObject fillAddress(JSONObject address, JSONObject req) throws Exception {
		for (String key : new String[] { "name", "phone", "location", "address", "longitude", "latitude" }) {
			if (req.optString(key).trim().isEmpty()) {
				throw new Refusal("请填写完整的收货信息");
			}
		}
		for (String key : new String[] { "name", "phone", "location", "address", "longitude", "latitude" }) {
			address.put(key, req.optString(key).trim());
		}
		return address;
	}

	/** The bytes of the multipart/form-data part named field, or null when there is none. */
	private static byte[] filePart(String type, byte[] body, String field) {
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head > 0 && part.substring(0, head).contains("name=\"" + field + "\"")) {
				String data = part.substring(head + 4);
				data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
				return data.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	/** Great-circle distance in whole metres (haversine). */
	private static long metres(double lng1, double lat1, double lng2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
	}
}
