// Stand-in for the app's shop server (the real one can't be had): the small HTML pages the app's WebViews load,
// drawn from the same state as the JSON calls in Shop.
package shopserver;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import shopserver.Shop.Address;
import shopserver.Shop.Coupon;
import shopserver.Shop.Flash;
import shopserver.Shop.Goods;
import shopserver.Shop.Limited;
import shopserver.Shop.Line;
import shopserver.Shop.Order;
import shopserver.Shop.PointsGoods;
import shopserver.Shop.User;

class Pages {
	private final Shop shop;

	Pages(Shop shop) {
		this.shop = shop;
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String js(String s) {
		return JSON.toJSONString(s);
	}

	static String script(String code) {
		return "<script>" + code + "</script>";
	}

	static String img(String url) {
		return "<img src=\"" + url + "\" width=\"160\" height=\"160\">";
	}

	static String signIn() {
		return page("请先登录", "<p>" + Shop.AUTH_FAILED + "</p>");
	}

	static String credentials(User u) {
		return "userid=" + u.id + "&usertoken=" + u.token;
	}

	static String flashText(Shop shop, Flash f) {
		Goods g = shop.goods.get(f.gid);
		String state = !shop.started(f) ? "未开始" : f.num <= 0 ? "已抢光" : "抢购中";
		return "<p>秒杀价:¥" + Shop.money(f.jiage) + " 原价:¥" + Shop.money(g.yuanjia) + "</p><p>" + (f.day == 0 ? "今日" : "明日") + f.hour + "点场 "
				+ state + " 剩余" + f.num + "件 已抢" + f.duihuan + "件</p>" + ("1".equals(f.baoyou) ? "<p>包邮</p>" : "");
	}

	String orderRow(Order o) {
		return "<p>" + esc(shop.orderTitle(o)) + " " + shop.orderAmount(o) + " " + o.time + "</p>";
	}

	String cart(Map<String, String> p) {
		User u = shop.auth(p);
		if (u == null) {
			return signIn();
		}
		if ("jiesuan".equals(p.get("action"))) {
			return checkout(u);
		}
		String did = p.getOrDefault("did", "");
		if (!did.isEmpty()) {
			Order o = u.orders.stream().filter(x -> x.no.equals(did) && x.zt.equals("1")).findFirst().orElse(null);
			if (o == null) {
				return page("订单支付", "<p>订单不存在或已付款</p>");
			}
			return page("订单支付", "<p>订单号:" + o.no + "</p>" + orderRow(o) + "<p>收货地址:" + esc(o.dizhi) + "</p><button id=\"pay\" onclick=\"pay()\">去付款</button>"
					+ script("function pay(){window.dizhiObj.getpayValue(" + js(o.no) + "," + js(shop.orderTitle(o)) + "," + js(Shop.money(shop.orderTotal(o))) + ");}"));
		}
		if (u.cart.isEmpty()) {
			return page("购物车", "<p>购物车是空的</p>");
		}
		StringBuilder rows = new StringBuilder("<ul>");
		BigDecimal total = BigDecimal.ZERO;
		for (Line l : u.cart) {
			total = total.add(shop.linePrice(l));
			rows.append("<li>").append(img(shop.linePic(l))).append(esc(shop.lineTitle(l))).append(l.beizhu.isEmpty() ? "" : " (" + esc(l.beizhu) + ")")
					.append(" ¥").append(Shop.money(shop.linePrice(l))).append("</li>");
		}
		return page("购物车", rows + "</ul><p>合计:¥" + Shop.money(total) + "</p><a id=\"jiesuan\" href=\"wxcart.php?action=jiesuan&" + credentials(u) + "\">去结算</a>");
	}

	private String checkout(User u) {
		if (u.cart.isEmpty()) {
			return page("结算", "<p>购物车是空的</p>");
		}
		Address a = shop.defaultAddress(u);
		if (a == null) {
			return page("结算", "<p>请先填写收货地址</p>" + script("window.dizhiObj.getdizhiValue2(\"dizhi\"," + js(u.verified ? "0" : "1") + ");"));
		}
		if (!u.verified) {
			return page("结算", "<p>请先验证手机号</p>" + script("window.dizhiObj.getdizhiValue2(\"\",\"1\");"));
		}
		Order o = shop.order(u, u.cart, "1", a);
		u.cart.clear();
		return page("结算", "<p>订单已生成:" + o.no + "</p>" + orderRow(o)
				+ script("window.dizhiObj.getpayValue(" + js(o.no) + "," + js(shop.orderTitle(o)) + "," + js(Shop.money(shop.orderTotal(o))) + ");"));
	}

	String orders(Map<String, String> p) {
		User u = shop.auth(p);
		if (u == null) {
			return signIn();
		}
		if (u.orders.isEmpty()) {
			return page("订单管理", "<p>暂无订单</p>");
		}
		StringBuilder body = new StringBuilder();
		for (Order o : u.orders) {
			body.append("<div><p>订单号:").append(o.no).append(" ").append(Shop.ORDER_STATES.get(o.zt)).append("</p>").append(orderRow(o))
					.append(o.zt.equals("1") ? "<button onclick=\"fukuan('" + o.no + "')\">去付款</button>" : "").append("</div>");
		}
		return page("订单管理", body + script("function fukuan(no){window.dizhiObj.getfukuanValue(no);}"));
	}

	String coupons(Map<String, String> p) {
		User u = shop.auth(p);
		if (u == null) {
			return signIn();
		}
		String action = p.getOrDefault("action", "list");
		String notice = "";
		if (action.equals("lq")) {
			notice = "<p>" + claim(u, shop.coupons.get(Shop.num(p.getOrDefault("id", "")))) + "</p>";
			action = "lqlist";
		}
		if (action.equals("lqlist")) {
			StringBuilder rows = new StringBuilder("<ul>");
			for (Coupon c : shop.coupons.values()) {
				rows.append("<li>").append(couponText(c)).append(" 剩余").append(c.num).append("张 ").append(u.coupons.contains(c.id) ? "已领取"
						: c.num <= 0 ? "已领完" : "<a href=\"youhuiquan.php?action=lq&id=" + c.id + "&" + credentials(u) + "\">领取</a>").append("</li>");
			}
			return page("领券中心", notice + rows + "</ul>");
		}
		if (u.coupons.isEmpty()) {
			return page("我的优惠券", "<p>暂无优惠券</p>");
		}
		return page("我的优惠券", "<ul>" + u.coupons.stream().map(id -> "<li>" + couponText(shop.coupons.get(id)) + "</li>").collect(Collectors.joining()) + "</ul>");
	}

	private static String couponText(Coupon c) {
		return esc(c.title) + " ¥" + Shop.money(c.jiage) + " 满" + Shop.money(c.tiaojian) + "元可用";
	}

	private static String claim(User u, Coupon c) {
		if (c == null) {
			return "优惠券不存在";
		}
		if (u.coupons.contains(c.id)) {
			return "您已领取过该券";
		}
		if (c.num <= 0) {
			return "该券已领完";
		}
		c.num--;
		u.coupons.add(c.id);
		return "领取成功";
	}

	String earnPoints(Map<String, String> p) {
		User u = shop.auth(p);
		if (u == null) {
			return signIn();
		}
		String notice = "";
		if ("qiandao".equals(p.get("action"))) {
			notice = "<p>" + (shop.qiandao(u) == 1 ? "签到成功,积分+" + shop.seed.qiandaoJifen : "今天已经签到过了") + "</p>";
		}
		String signIn = shop.today().equals(u.qiandao) ? "今日已签到" : "<a href=\"zhuanqujifen.php?action=qiandao&" + credentials(u) + "\">去签到</a>";
		return page("赚取积分", notice + "<p>我的积分:" + u.points + "</p><ul><li>每日签到 +" + shop.seed.qiandaoJifen + "积分 " + signIn + "</li></ul>");
	}

	String goods(Map<String, String> p) {
		Goods g = shop.goods.get(Shop.num(p.getOrDefault("sid", "")));
		if (g == null) {
			return page("商品不存在", "");
		}
		g.renqi++;
		return page(g.title, img(Shop.pic("goods", g.id)) + "<p>¥" + Shop.money(g.jiage) + " <s>¥" + Shop.money(g.yuanjia) + "</s></p><p>销量" + g.sales
				+ " 人气" + g.renqi + "</p><p>分类:" + esc(shop.categories.get(g.cid).name) + " 品牌:" + esc(shop.brands.get(g.brand).title) + " 来自"
				+ ("2".equals(g.laiyuan) ? "天猫" : "淘宝") + "</p>");
	}

	String download() {
		return page("版本更新", "<p>最新版本:" + esc(shop.newestVersion) + "</p>");
	}

	String topic() {
		List<Flash> today = shop.flash.values().stream().filter(f -> f.day == 0).collect(Collectors.toList());
		StringBuilder body = new StringBuilder("<p>每日送福利，一元秒杀大牌，抢到手软！</p><ul>");
		for (Flash f : today) {
			Goods g = shop.goods.get(f.gid);
			body.append("<li><a href=\"/app/shangpin.php?sid=").append(g.id).append("\">").append(esc(g.title)).append("</a>").append(flashText(shop, f)).append("</li>");
		}
		return page("今日秒杀", body + "</ul>");
	}

	String home() {
		StringBuilder body = new StringBuilder("<ul>");
		for (Goods g : shop.goodsWhere(g -> true, "1").subList(0, Math.min(10, shop.goods.size()))) {
			body.append("<li><a href=\"/app/shangpin.php?sid=").append(g.id).append("\">").append(esc(g.title)).append("</a> ¥").append(Shop.money(g.jiage)).append("</li>");
		}
		return page("热销商品", body + "</ul>");
	}

	String limitedItem(Map<String, String> p) {
		Limited l = shop.limited.get(Shop.num(p.getOrDefault("id", "")));
		if (l == null) {
			return page("商品不存在", "");
		}
		Goods g = shop.goods.get(l.gid);
		StringBuilder choices = new StringBuilder();
		for (int i = 0; i < l.attrs.size(); i++) {
			choices.append("<button onclick=\"pick(").append(i).append(")\">").append(esc(l.attrs.get(i))).append("</button>");
		}
		return page(g.title, img(Shop.pic("goods", g.id)) + "<p>抢购价:¥" + Shop.money(l.price) + " 原价:¥" + Shop.money(g.yuanjia) + "</p><p>库存" + l.num + "件</p>"
				+ choices + "<p>已选:<span id=\"sel\">未选择</span></p>"
				+ script("var attrs=" + JSON.toJSONString(l.attrs) + ";function pick(i){window.myObj.getAttrValue(attrs[i]);document.getElementById('sel').textContent=attrs[i];}"));
	}

	String pointsItem(Map<String, String> p) {
		PointsGoods g = shop.points.get(Shop.num(p.getOrDefault("id", "")));
		if (g == null) {
			return page("商品不存在", "");
		}
		return page(g.title, img(Shop.pic("jifen", g.id)) + "<p>兑换所需积分:" + g.jifen + "</p>");
	}

	String flashItem(Map<String, String> p) {
		Flash f = shop.flash.get(Shop.num(p.getOrDefault("id", "")));
		if (f == null) {
			return page("商品不存在", "");
		}
		Goods g = shop.goods.get(f.gid);
		return page(g.title, img(Shop.pic("goods", g.id)) + flashText(shop, f)
				+ "<p><input id=\"beizhu\" placeholder=\"备注\" onchange=\"window.dizhiObj.getdizhiValue(this.value)\"></p>");
	}
}
