// Stand-in for the app's shop server (the real one can't be had): the shop's state in memory, seeded from seed.json,
// and the JSON calls the app makes; the HTML pages are in Pages.
package shopserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class Shop {
	static final String BASE = "http://www.shop.example/app/";
	static final String AUTH_FAILED = "验证错误,请检查是否正常登陆";
	static final String NO_ADDRESS = "您还未填写收货地址和联系方式";
	static final String TEL = "1\\d{10}";
	static final int[] SESSIONS = { 10, 12, 14, 16, 20 };
	static final Map<Integer, String> FLASH_MSG = Map.of(1, "请输入图片中的验证码", 3, "您已经秒过该商品了", 5, "秒杀还未开始,请耐心等待",
			6, "您来晚了,已经被抢光了", 7, "请先验证手机号", 9, "请输入图片中的验证码");
	// The app's order tabs send 1 待付款, 2 待收货, 3 已完成; any other zt ("", "0", OrderController's first "4") asks for all.
	static final Map<String, String> ORDER_STATES = Map.of("1", "待付款", "2", "待发货", "3", "已完成");

	public static class Category {
		public int id;
		public String name;
		public List<Category> sub = new ArrayList<>();
	}

	public static class Brand {
		public int id;
		public String title;
	}

	public static class Goods {
		public int id, cid, brand, sales, renqi;
		public String title, laiyuan;
		public BigDecimal jiage, yuanjia;
	}

	public static class Flash {
		public int id, gid, day, hour, num, duihuan;
		public BigDecimal jiage;
		public String baoyou = "0";
	}

	public static class Limited {
		public int id, gid, num;
		public BigDecimal price;
		public List<String> attrs = new ArrayList<>();
	}

	public static class PointsGoods {
		public int id, jifen;
		public String title;
	}

	public static class Coupon {
		public int id, num;
		public String title;
		public BigDecimal jiage, tiaojian;
	}

	public static class Address {
		public int did;
		public String name, tel, dizhi, zt;
	}

	public static class Line {
		public String kind;
		public int id;
		public String beizhu = "";
	}

	public static class Order {
		public String no, zt, time, dizhi;
		public List<Line> lines = new ArrayList<>();
	}

	public static class Record {
		public String title, jifen, time;
	}

	public static class User {
		public int id, points;
		public String tel, password, name, qiandao = "";
		public boolean verified;
		public List<Address> addresses = new ArrayList<>();
		public List<Integer> favourites = new ArrayList<>();
		public List<Integer> coupons = new ArrayList<>();
		public List<Line> cart = new ArrayList<>();
		public List<Order> orders = new ArrayList<>();
		public List<Record> records = new ArrayList<>();
		String token, captcha;
	}

	public static class Seed {
		public String newestVersion;
		public int qiandaoJifen;
		public List<Integer> banners;
		public List<String> keywords;
		public List<Category> categories;
		public List<Brand> brands;
		public List<Goods> goods;
		public List<Flash> flash;
		public List<Limited> limited;
		public List<PointsGoods> points;
		public List<Coupon> coupons;
		public List<User> users;
	}

	static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	final Seed seed;
	final Map<Integer, Category> categories = new HashMap<>();
	final Map<Integer, Brand> brands = new LinkedHashMap<>();
	final Map<Integer, Goods> goods = new LinkedHashMap<>();
	final Map<Integer, Flash> flash = new LinkedHashMap<>();
	final Map<Integer, Limited> limited = new LinkedHashMap<>();
	final Map<Integer, PointsGoods> points = new LinkedHashMap<>();
	final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, String> smsOutbox = new HashMap<>();
	String captcha;
	final SecureRandom random = new SecureRandom();
	final Pages pages = new Pages(this);
	String newestVersion;
	Clock clock = Clock.systemDefaultZone();
	int nextUserId, nextDid, orderSeq;

	Shop(String seedJson) {
		JSONObject raw = JSON.parseObject(seedJson);
		for (String key : new ArrayList<>(raw.keySet())) {
			if (raw.get(key) instanceof JSONObject && raw.getJSONObject(key).containsKey("columns")) {
				raw.put(key, rows(raw.getJSONObject(key)));
			}
		}
		seed = raw.toJavaObject(Seed.class);
		newestVersion = seed.newestVersion;
		indexCategories(seed.categories);
		seed.brands.forEach(b -> brands.put(b.id, b));
		seed.goods.forEach(g -> goods.put(g.id, g));
		seed.flash.forEach(f -> flash.put(f.id, f));
		seed.limited.forEach(l -> limited.put(l.id, l));
		seed.points.forEach(p -> points.put(p.id, p));
		seed.coupons.forEach(c -> coupons.put(c.id, c));
		for (User u : seed.users) {
			users.put(u.id, u);
			nextUserId = Math.max(nextUserId, u.id + 1);
			u.addresses.forEach(a -> nextDid = Math.max(nextDid, a.did + 1));
		}
	}

	private static JSONArray rows(JSONObject table) {
		JSONArray columns = table.getJSONArray("columns");
		JSONArray list = new JSONArray();
		for (Object row : table.getJSONArray("rows")) {
			JSONObject o = new JSONObject();
			for (int i = 0; i < columns.size(); i++) {
				o.put(columns.getString(i), ((JSONArray) row).get(i));
			}
			list.add(o);
		}
		return list;
	}

	private void indexCategories(List<Category> list) {
		for (Category c : list) {
			categories.put(c.id, c);
			indexCategories(c.sub);
		}
	}

	synchronized void setClock(Clock clock) {
		this.clock = clock;
	}

	synchronized void setNewestVersion(String version) {
		newestVersion = version;
	}

	synchronized String smsCode(String tel) {
		return smsOutbox.get(tel);
	}

	synchronized String captcha() {
		return captcha;
	}

	synchronized Reply handle(String path, Map<String, String> p) {
		String action = p.getOrDefault("action", "");
		switch (path) {
		case "/app/denglu.php": return json(denglu(p));
		case "/app/zhuce.php": return json(zhuce(p));
		case "/app/check.php":
		case "/app/check2.php": return json(sendCode(p.get("tel")));
		case "/app/userinfo.php": return json(userinfo(p));
		case "/app/gg.php": return json(gg(p));
		case "/app/banben.php": return json(banben(p));
		case "/app/index.php": return json(index(p));
		case "/app/class.php": return json(classes());
		case "/app/keyboards.php": return json(keyboards());
		case "/app/search.php": return json(search(p));
		case "/app/list.php": return json(list(p));
		case "/app/pinpai.php": return json(pinpai(p));
		case "/app/fava.php": return json(fava(p));
		case "/app/shoucang.php": return json(shoucang(p));
		case "/app/miaosha.php": return json(miaosha(p));
		case "/app/qianggou.php": return action.equals("shop") ? html(pages.limitedItem(p)) : json(qianggou(p));
		case "/app/apps.php": return action.equals("shop4") ? html(pages.pointsItem(p))
				: action.equals("shop") && p.containsKey("type") ? html(pages.flashItem(p)) : json(apps(p));
		case "/app/jifen.php": return json(jifen(p));
		case "/app/qiandao.php": return json(qiandao(p));
		case "/app/ddlist.php": return json(orders(p, false));
		case "/app/cartlist.php": return json(orders(p, true));
		case "/app/wxcart.php": return html(pages.cart(p));
		case "/app/dingdan.php": return html(pages.orders(p));
		case "/app/youhuiquan.php": return html(pages.coupons(p));
		case "/app/zhuanqujifen.php": return html(pages.earnPoints(p));
		case "/app/shangpin.php": return html(pages.goods(p));
		case "/app/xiazai.php": return html(pages.download());
		case "/wx/zhuanti/index.php": return html(pages.topic());
		case "/": return html(pages.home());
		default: return new Reply(404, "text/html; charset=utf-8", Pages.page("页面不存在", "<p>" + Pages.esc(path) + "</p>").getBytes(UTF_8));
		}
	}

	static Reply json(JSONObject o) {
		return new Reply(200, "application/json; charset=utf-8", o.toJSONString().getBytes(UTF_8));
	}

	static Reply html(String page) {
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
	}

	static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	static JSONObject status(Object status, String msg) {
		return obj("status", status, "msg", msg, "info", msg);
	}

	static JSONObject ok(String msg) {
		return status(1, msg);
	}

	static JSONObject denied() {
		return status(0, AUTH_FAILED);
	}

	static JSONObject listReply(List<JSONObject> items, boolean wrapped) {
		JSONObject o = items.isEmpty() ? status(0, "没有更多了") : ok("成功");
		o.put("results", wrapped ? obj("list", items) : items);
		return o;
	}

	static <T> List<JSONObject> page(List<T> all, Map<String, String> p, Function<T, JSONObject> toJson) {
		List<T> part = all;
		String page = p.get("page");
		if (page != null && !page.isEmpty()) {
			int from = (Math.max(1, num(page)) - 1) * 10;
			part = from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + 10));
		}
		return part.stream().map(toJson).collect(Collectors.toList());
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String money(BigDecimal amount) {
		return amount.stripTrailingZeros().toPlainString();
	}

	static String pic(String kind, int id) {
		return BASE + "pic/" + kind + id + ".jpg";
	}

	LocalDateTime now() {
		return LocalDateTime.now(clock);
	}

	String today() {
		return now().toLocalDate().toString();
	}

	String time() {
		return now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	User auth(Map<String, String> p) {
		User u = users.get(num(p.getOrDefault("userid", "")));
		return u != null && u.token != null && u.token.equals(p.get("usertoken")) ? u : null;
	}

	User userByTel(String tel) {
		return users.values().stream().filter(u -> u.tel.equals(tel)).findFirst().orElse(null);
	}

	boolean codeMatches(String tel, String code) {
		return code != null && !code.isEmpty() && code.equals(smsOutbox.get(tel));
	}

	Address defaultAddress(User u) {
		return u.addresses.stream().filter(a -> "1".equals(a.zt)).findFirst().orElse(null);
	}

	JSONObject sendCode(String tel) {
		if (tel == null || !tel.matches(TEL)) {
			return status(0, "请输入正确的手机号");
		}
		String code = String.format("%04d", random.nextInt(10000));
		smsOutbox.put(tel, code);
		System.out.println("SMS " + tel + " " + code);
		return ok("验证码已发送");
	}

	JSONObject denglu(Map<String, String> p) {
		User u = userByTel(p.get("tel"));
		if (u == null || !u.password.equals(p.get("password"))) {
			return status(0, "手机号或密码错误");
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		u.token = token.toString();
		JSONObject o = ok("登录成功");
		o.put("results", obj("userid", String.valueOf(u.id), "usertoken", u.token, "username", u.name, "userpic", BASE + "pic/user" + u.id + ".png"));
		return o;
	}

	JSONObject zhuce(Map<String, String> p) {
		String tel = p.getOrDefault("tel", "");
		String password = p.getOrDefault("password", "");
		if (!tel.matches(TEL)) {
			return status(0, "请输入正确的手机号");
		}
		if (userByTel(tel) != null) {
			return status(0, "该手机号已注册");
		}
		if (!codeMatches(tel, p.get("yzm"))) {
			return status(0, "验证码错误");
		}
		if (password.isEmpty()) {
			return status(0, "密码不能为空");
		}
		User u = new User();
		u.id = nextUserId++;
		u.tel = tel;
		u.password = password;
		u.name = tel;
		u.verified = true;
		users.put(u.id, u);
		return ok("注册成功");
	}

	JSONObject userinfo(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return denied();
		}
		String newpwd = p.getOrDefault("newpwd", "");
		if (!"userpwd".equals(p.get("action"))) {
			return status(0, "未知操作");
		}
		if (!u.password.equals(p.get("oldpwd"))) {
			return status(0, "原密码错误");
		}
		if (newpwd.isEmpty()) {
			return status(0, "新密码不能为空");
		}
		if (!newpwd.equals(p.get("checkpwd"))) {
			return status(0, "两次输入的新密码不一样");
		}
		u.password = newpwd;
		u.token = null;
		return ok("修改密码成功,请重新登录");
	}

	JSONObject gg(Map<String, String> p) {
		JSONObject o = ok("成功");
		o.put("results", seed.banners.stream().map(brands::get)
				.map(b -> obj("picurl", pic("banner", b.id), "p_id", String.valueOf(b.id), "p_name", b.title)).collect(Collectors.toList()));
		User u = auth(p);
		if (u != null) {
			o.put("nums", u.cart.isEmpty() ? "" : String.valueOf(u.cart.size()));
			o.put("qiandao", today().equals(u.qiandao) ? "1" : "0");
			o.put("lingjuan", BASE + "pic/lingquan.png");
		}
		return o;
	}

	JSONObject banben(Map<String, String> p) {
		if (newestVersion.equals(p.get("banben"))) {
			return status("0", "已是最新版本");
		}
		JSONObject o = status("1", "发现新版本" + newestVersion + ",是否更新?");
		o.put("versionCode", newestVersion);
		o.put("url", BASE + "xiazai.php?banben=" + newestVersion);
		return o;
	}

	JSONObject goodsJson(Goods g) {
		return obj("sid", String.valueOf(g.id), "title", g.title, "titlepic", pic("goods", g.id), "jiage", money(g.jiage),
				"yuanjia", money(g.yuanjia), "laiyuan", g.laiyuan, "dizhi", BASE + "shangpin.php?sid=" + g.id);
	}

	List<Goods> goodsWhere(Predicate<Goods> filter, String order) {
		Comparator<Goods> sort;
		switch (order == null ? "0" : order) {
		case "1": sort = Comparator.comparingInt(g -> -g.sales); break;
		case "2": sort = Comparator.comparingInt(g -> -g.renqi); break;
		case "3": sort = Comparator.comparing(g -> g.jiage); break;
		case "4": sort = Comparator.comparingInt(g -> -g.id); break;
		default: sort = Comparator.comparingInt(g -> g.id);
		}
		return goods.values().stream().filter(filter).sorted(sort).collect(Collectors.toList());
	}

	JSONObject index(Map<String, String> p) {
		switch (p.getOrDefault("action", "")) {
		case "1":
			return listReply(page(goodsWhere(g -> true, "1"), p, this::goodsJson), true);
		case "2":
			return listReply(page(new ArrayList<>(brands.values()), p,
					b -> obj("p_id", String.valueOf(b.id), "p_title", b.title, "p_titlepic", pic("brand", b.id))), true);
		case "7":
			return listReply(page(goodsWhere(g -> g.jiage.compareTo(BigDecimal.valueOf(20)) <= 0, "0"), p, this::goodsJson), true);
		case "8":
			JSONObject o = listReply(page(new ArrayList<>(limited.values()), p, this::limitedJson), false);
			o.put("toppic", BASE + "pic/xianliang_top.jpg");
			return o;
		default:
			return status(0, "未知操作");
		}
	}

	JSONObject limitedJson(Limited l) {
		Goods g = goods.get(l.gid);
		return obj("id", String.valueOf(l.id), "title", g.title, "price", money(l.price), "yuanjia", money(g.yuanjia),
				"titlepic", pic("goods", g.id), "ico1", BASE + "pic/xianliang.png");
	}

	JSONObject classes() {
		JSONObject o = ok("成功");
		o.put("results", categoryJson(seed.categories));
		return o;
	}

	List<JSONObject> categoryJson(List<Category> list) {
		return list.stream().map(c -> {
			JSONObject o = obj("c_id", String.valueOf(c.id), "c_name", c.name);
			if (!c.sub.isEmpty()) {
				o.put("fenlei", categoryJson(c.sub));
			}
			return o;
		}).collect(Collectors.toList());
	}

	JSONObject keyboards() {
		JSONObject o = ok("成功");
		o.put("results", obj("list", seed.keywords.stream().map(k -> obj("title", k)).collect(Collectors.toList())));
		return o;
	}

	JSONObject search(Map<String, String> p) {
		String keyword = p.getOrDefault("keyboard", "").trim();
		return listReply(page(goodsWhere(g -> g.title.contains(keyword), p.get("order")), p, this::goodsJson), true);
	}

	JSONObject list(Map<String, String> p) {
		Set<Integer> ids = new HashSet<>();
		collect(categories.get(num(p.getOrDefault("classid", ""))), ids);
		return listReply(page(goodsWhere(g -> ids.contains(g.cid), p.get("order")), p, this::goodsJson), true);
	}

	private void collect(Category c, Set<Integer> into) {
		if (c != null) {
			into.add(c.id);
			c.sub.forEach(s -> collect(s, into));
		}
	}

	JSONObject pinpai(Map<String, String> p) {
		Brand b = brands.get(num(p.getOrDefault("id", "")));
		if (b == null) {
			return status(0, "专题不存在");
		}
		return listReply(page(goodsWhere(g -> g.brand == b.id, "0"), p, this::goodsJson), true);
	}

	JSONObject fava(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			JSONObject o = denied();
			o.put("results", obj("list", List.of()));
			return o;
		}
		List<Goods> list = u.favourites.stream().map(goods::get).collect(Collectors.toList());
		return listReply(page(list, p, this::goodsJson), true);
	}

	JSONObject shoucang(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return denied();
		}
		Goods g = goods.get(num(p.getOrDefault("sid", "")));
		if (g == null) {
			return status(0, "商品不存在");
		}
		if (u.favourites.remove(Integer.valueOf(g.id))) {
			return ok("已取消收藏");
		}
		u.favourites.add(g.id);
		return ok("收藏成功");
	}

	int currentSession() {
		int hour = now().getHour();
		int session = SESSIONS[0];
		for (int s : SESSIONS) {
			if (s <= hour) {
				session = s;
			}
		}
		return session;
	}

	boolean started(Flash f) {
		return f.day == 0 && now().getHour() >= f.hour;
	}

	boolean bought(User u, String kind, int id) {
		Predicate<Line> same = l -> l.kind.equals(kind) && l.id == id;
		return u.cart.stream().anyMatch(same) || u.orders.stream().anyMatch(o -> o.lines.stream().anyMatch(same));
	}

	int flashCheck(User u, Flash f) {
		if (!started(f)) {
			return 5;
		}
		if (bought(u, "ms", f.id)) {
			return 3;
		}
		if (f.num <= 0) {
			return 6;
		}
		if (!u.verified) {
			return 7;
		}
		return defaultAddress(u) == null ? 9 : 1;
	}

	JSONObject flashJson(Flash f) {
		Goods g = goods.get(f.gid);
		int total = f.num + f.duihuan;
		return obj("id", String.valueOf(f.id), "title", g.title, "titlepic", pic("goods", g.id), "jiage", money(f.jiage),
				"yuanjia", money(g.yuanjia), "num", f.num, "duihuan", f.duihuan, "jindu", total == 0 ? 0 : f.duihuan * 100 / total,
				"yqgpic", BASE + "pic/yiqiangguang.png");
	}

	JSONObject miaosha(Map<String, String> p) {
		String action = p.getOrDefault("action", "");
		if (action.equals("miaosha")) {
			int type = num(p.getOrDefault("type", ""));
			int hour = type == 100 ? currentSession() : type;
			JSONObject o = ok("成功");
			o.put("issunday", now().getDayOfWeek() == DayOfWeek.SUNDAY ? "1" : "0");
			o.put("currenthour", String.valueOf(currentSession()));
			o.put("results", flash.values().stream().filter(f -> f.day == 0 && f.hour == hour).map(this::flashJson).collect(Collectors.toList()));
			return o;
		}
		if (action.equals("checkms") && !users.containsKey(num(p.getOrDefault("userid", "")))) {
			return status(2, "用户不存在");
		}
		User u = auth(p);
		if (u == null) {
			return denied();
		}
		if (action.equals("checktel")) {
			if (!codeMatches(p.get("tel"), p.get("yzm"))) {
				return status(0, "验证码错误");
			}
			u.verified = true;
			return ok("手机验证成功");
		}
		Flash f = flash.get(num(p.getOrDefault("id", "")));
		if (f == null || !action.equals("checkms") && !action.equals("addcart")) {
			return status(0, f == null ? "商品不存在" : "未知操作");
		}
		int code = flashCheck(u, f);
		if (action.equals("checkms")) {
			JSONObject o = status(code, FLASH_MSG.get(code));
			if (code == 1 || code == 9) {
				String text = String.format("%04d", random.nextInt(10000));
				captcha = text;
				u.captcha = text;
				o.put("results", obj("checkimg", BASE + "pic/yzm" + text + ".png", "checkyzm", text));
			}
			return o;
		}
		if (code != 1 && code != 9) {
			return status(code, FLASH_MSG.get(code));
		}
		if (u.captcha == null || !u.captcha.equals(p.get("yzm"))) {
			return status(0, "验证码错误");
		}
		u.captcha = null;
		f.num--;
		f.duihuan++;
		u.cart.add(line("ms", f.id, p.getOrDefault("beizhu", "")));
		return ok("秒杀成功,请尽快去购物车结算");
	}

	static Line line(String kind, int id, String beizhu) {
		Line l = new Line();
		l.kind = kind;
		l.id = id;
		l.beizhu = beizhu;
		return l;
	}

	JSONObject qianggou(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return denied();
		}
		if (!"orderbefore".equals(p.get("action"))) {
			return status(0, "未知操作");
		}
		Limited l = limited.get(num(p.getOrDefault("id", "")));
		if (l == null) {
			return status(2, "商品不存在");
		}
		if (l.num <= 0) {
			return status(3, "库存不足");
		}
		l.num--;
		u.cart.add(line("qg", l.id, p.getOrDefault("beizhu", "")));
		return ok("已加入购物车,请尽快结算");
	}

	JSONObject apps(Map<String, String> p) {
		String action = p.getOrDefault("action", "");
		if (action.equals("duihuan")) {
			return listReply(page(new ArrayList<>(points.values()), p,
					g -> obj("id", String.valueOf(g.id), "title", g.title, "titlepic", pic("jifen", g.id), "jifen", String.valueOf(g.jifen))), true);
		}
		if (action.equals("yugao")) {
			List<Flash> tomorrow = flash.values().stream().filter(f -> f.day == 1).collect(Collectors.toList());
			return listReply(page(tomorrow, p, f -> {
				Goods g = goods.get(f.gid);
				return obj("id", String.valueOf(f.id), "title", g.title, "titlepic", pic("goods", g.id), "jiage", money(f.jiage), "yuanjia", money(g.yuanjia));
			}), false);
		}
		if (action.equals("shop")) {
			Flash f = flash.get(num(p.getOrDefault("id", "")));
			if (f == null) {
				return status(0, "商品不存在");
			}
			Goods g = goods.get(f.gid);
			JSONObject o = ok("成功");
			o.put("results", List.of(obj("title", g.title, "titlepic", pic("goods", g.id), "price", money(f.jiage), "baoyou", f.baoyou,
					"shijian", started(f) ? "0" : startTime(f), "neirong", Pages.flashText(this, f))));
			return o;
		}
		User u = auth(p);
		if (u == null) {
			return denied();
		}
		switch (action) {
		case "duihuanjf": return exchange(u, points.get(num(p.getOrDefault("id", ""))));
		case "adddizhi": return addAddress(u, p);
		case "dizhi":
			JSONObject o = ok("成功");
			o.put("results", u.addresses.stream().map(a -> obj("did", String.valueOf(a.did), "name", a.name, "tel", a.tel, "dizhi", a.dizhi, "zt", a.zt))
					.collect(Collectors.toList()));
			return o;
		case "deldizhi":
		case "setdfdizhi":
			Address a = u.addresses.stream().filter(x -> x.did == num(p.getOrDefault("did", ""))).findFirst().orElse(null);
			if (a == null) {
				return status(0, "地址不存在");
			}
			if (action.equals("deldizhi")) {
				u.addresses.remove(a);
				if ("1".equals(a.zt) && !u.addresses.isEmpty()) {
					u.addresses.get(0).zt = "1";
				}
				return ok("删除成功");
			}
			u.addresses.forEach(x -> x.zt = "0");
			a.zt = "1";
			return ok("设置成功");
		default:
			return status(0, "未知操作");
		}
	}

	String startTime(Flash f) {
		return now().toLocalDate().plusDays(f.day) + " " + f.hour + ":00";
	}

	JSONObject exchange(User u, PointsGoods g) {
		if (g == null) {
			return status(0, "商品不存在");
		}
		Address a = defaultAddress(u);
		if (a == null) {
			return status(0, NO_ADDRESS);
		}
		if (u.points < g.jifen) {
			return status(0, "积分不足");
		}
		u.points -= g.jifen;
		record(u, "兑换" + g.title, "-" + g.jifen);
		Order o = order(u, List.of(line("jf", g.id, "")), "2", a);
		JSONObject reply = ok("兑换成功");
		reply.put("results", o.no);
		return reply;
	}

	JSONObject addAddress(User u, Map<String, String> p) {
		String name = p.getOrDefault("name", ""), tel = p.getOrDefault("tel", ""), dizhi = p.getOrDefault("dizhi", "");
		if (name.isEmpty() || tel.isEmpty() || dizhi.isEmpty()) {
			return status(0, "请填写完整的收货信息");
		}
		if (p.containsKey("yzm")) {
			if (!codeMatches(tel, p.get("yzm"))) {
				return status(0, "验证码错误");
			}
			u.verified = true;
		}
		Address a = new Address();
		a.did = nextDid++;
		a.name = name;
		a.tel = tel;
		a.dizhi = dizhi;
		a.zt = u.addresses.isEmpty() ? "1" : "0";
		u.addresses.add(a);
		return ok("添加成功");
	}

	void record(User u, String title, String jifen) {
		Record r = new Record();
		r.title = title;
		r.jifen = jifen;
		r.time = time();
		u.records.add(0, r);
	}

	int qiandao(User u) {
		if (today().equals(u.qiandao)) {
			return 2;
		}
		u.qiandao = today();
		u.points += seed.qiandaoJifen;
		record(u, "每日签到", "+" + seed.qiandaoJifen);
		return 1;
	}

	JSONObject qiandao(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return denied();
		}
		return qiandao(u) == 1 ? ok("签到成功,积分+" + seed.qiandaoJifen) : status(2, "今天已经签到过了");
	}

	JSONObject jifen(Map<String, String> p) {
		User u = auth(p);
		if (u == null) {
			return denied();
		}
		JSONObject o = ok("成功");
		o.put("results", obj("userfen", String.valueOf(u.points),
				"list", u.records.stream().map(r -> obj("title", r.title, "jifen", r.jifen, "time", r.time)).collect(Collectors.toList())));
		return o;
	}

	Order order(User u, List<Line> lines, String zt, Address a) {
		Order o = new Order();
		o.no = now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%03d", ++orderSeq % 1000);
		o.lines = new ArrayList<>(lines);
		o.zt = zt;
		o.time = time();
		o.dizhi = a.name + " " + a.tel + " " + a.dizhi;
		u.orders.add(0, o);
		return o;
	}

	Goods lineGoods(Line l) {
		return goods.get(l.kind.equals("ms") ? flash.get(l.id).gid : limited.get(l.id).gid);
	}

	String lineTitle(Line l) {
		return l.kind.equals("jf") ? points.get(l.id).title : lineGoods(l).title;
	}

	String linePic(Line l) {
		return l.kind.equals("jf") ? pic("jifen", l.id) : pic("goods", lineGoods(l).id);
	}

	BigDecimal linePrice(Line l) {
		switch (l.kind) {
		case "ms": return flash.get(l.id).jiage;
		case "qg": return limited.get(l.id).price;
		default: return BigDecimal.valueOf(points.get(l.id).jifen);
		}
	}

	String orderTitle(Order o) {
		String first = lineTitle(o.lines.get(0));
		return o.lines.size() == 1 ? first : first + " 等" + o.lines.size() + "件商品";
	}

	BigDecimal orderTotal(Order o) {
		return o.lines.stream().map(this::linePrice).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	String orderAmount(Order o) {
		return o.lines.get(0).kind.equals("jf") ? money(orderTotal(o)) + "积分" : "¥" + money(orderTotal(o));
	}

	JSONObject orders(Map<String, String> p, boolean wrapped) {
		User u = auth(p);
		if (u == null) {
			return denied();
		}
		String zt = p.getOrDefault("zt", "");
		List<Order> list = u.orders.stream().filter(o -> !ORDER_STATES.containsKey(zt) || zt.equals(o.zt)).collect(Collectors.toList());
		return listReply(page(list, p, o -> obj("title", orderTitle(o), "titlepic", linePic(o.lines.get(0)), "jifen", orderAmount(o),
				"leixing", ORDER_STATES.get(o.zt))), wrapped);
	}
}
