package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the stand-in for the app's HTTP backend: the paths the app calls, each answered from what it stores. */
final class Routes {
	private Routes() {
	}

	static void install(final Backend b) {
		// ---- sign-in
		b.on("POST", "v1/tokens", r -> {
			JSONObject credentials = r.body.optJSONObject("passwordCredentials");
			if (credentials != null) {
				JSONObject member = b.find("members", "username", credentials.optString("username"));
				if (member == null || !member.getString("password").equals(credentials.optString("password")))
					throw new Backend.Failure("1001", "用户名或密码错误");
				if (member.optBoolean("locked"))
					throw new Backend.Failure("1004", "账号已被锁定");
				return b.session(member);
			}
			for (String type : new String[] { "qq", "weibo", "weixin" }) {
				JSONObject third = r.body.optJSONObject(type + "Credentials");
				if (third != null) {
					JSONObject member = thirdMember(b, type, third.optString("key_id"));
					if (member == null)
						throw new Backend.Failure("1002", "该账号尚未注册");
					return b.session(member);
				}
			}
			throw new Backend.Failure("1000", "缺少登录凭据");
		});
		b.on("POST", "v1/first_third_login", r -> {
			String type = r.body.getString("type").toLowerCase();
			String key = r.body.getString("key_id");
			JSONObject member = thirdMember(b, type, key);
			if (member == null) {
				member = newMember(b, type + "_" + key, "", type + "用户" + key.substring(Math.max(0, key.length() - 4)));
				member.put(type + "_key_id", key);
			}
			return b.session(member);
		});

		// ---- accounts; the SMS gateway is outside, so each code is printed here and kept in "sms"
		b.on("POST", "v1/security/verify/sms", r -> {
			JSONObject sms = new JSONObject();
			sms.put("code", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
			sms.put("signKey", java.util.UUID.randomUUID().toString());
			if (!b.db.has("sms"))
				b.db.put("sms", new JSONObject());
			b.db.getJSONObject("sms").put(r.body.getString("phone"), sms);
			System.out.println("backend: SMS code for " + r.body.getString("phone") + ": " + sms.getString("code"));
			return new JSONObject().put("signKey", sms.getString("signKey"));
		});
		b.on("POST", "v1/register", r -> {
			JSONObject reg = r.body.getJSONObject("register");
			checkCode(b, reg.getString("phone"), reg.getJSONObject("verify"));
			if (b.find("members", "username", reg.getString("username")) != null)
				throw new Backend.Failure("1005", "用户名已存在");
			JSONObject member = newMember(b, reg.getString("username"), reg.getString("password"), reg.getString("username"));
			member.put("phone", reg.getString("phone"));
			member.put("referrer", reg.optString("rec_code"));
			return Backend.publicMember(member);
		});
		b.on("PUT", "v1/find_password", r -> {
			JSONObject find = r.body.getJSONObject("findPassword");
			checkCode(b, find.getString("phone"), find.getJSONObject("verify"));
			JSONObject member = b.find("members", "phone", find.getString("phone"));
			if (member == null)
				throw new Backend.Failure("1404", "该手机号未注册");
			member.put("password", find.getString("password"));
			return new JSONObject().put("phone", member.getString("phone"));
		});
		b.on("PUT", "v1/switch_role", r -> {
			r.member().put("wap_role", r.body.getString("role"));
			return null;
		});
		b.on("PUT", "v1/set_pwd", r -> {
			JSONObject info = r.body.getJSONObject("passwordInfo");
			if (!r.member().getString("password").equals(info.getString("oldPassword")))
				throw new Backend.Failure("1006", "原密码错误");
			if (!info.getString("password").equals(info.getString("confirmPassword")))
				throw new Backend.Failure("1007", "两次输入的密码不一致");
			r.member().put("password", info.getString("password"));
			return new JSONObject().put("id", r.member().getString("id"));
		});
		b.on("POST", "v1/account/paypassword", r -> {
			r.member().put("paypassword", r.body.getString("paypassword"));
			return new JSONObject().put("id", r.member().getString("id"));
		});
		b.on("GET", "v1/security", r -> {
			JSONObject me = r.member();
			JSONObject data = new JSONObject();
			data.put("phone", JSONObject.wrap(me.opt("phone")));
			data.put("phone_verified", me.optString("phone").equals("") ? "0" : "1");
			data.put("email", JSONObject.wrap(me.opt("email")));
			data.put("email_verified", "0");
			data.put("qq", JSONObject.wrap(me.opt("qq")));
			data.put("status", me.optString("status", "1"));
			return data;
		});
		b.on("POST", "v1/user/update", r -> {
			JSONObject info = r.body.getJSONObject("userInfo");
			for (String key : new String[] { "phone", "qq", "email", "gender" })
				if (info.has(key))
					r.member().put(key, info.getString(key));
			return Backend.publicMember(r.member());
		});
		b.on("POST", "v1/card/update", r -> {
			JSONObject card = r.body.getJSONObject("cardInfo");
			r.member().put("nickname", card.getString("nickname"));
			r.member().put("signature", card.optString("signatrue"));
			r.member().put("content", card.optString("content"));
			return Backend.publicMember(r.member());
		});

		// ---- my account: orders, bank cards, withdrawal, coins, my demands and services
		b.on("GET", "v1/orders/(\\d+)", r -> {
			List<JSONObject> rows = b.where("orders", "member_id", r.member().getString("id"));
			rows.removeIf(o -> !r.arg(1).equals("99") && !o.optString("status").equals(r.arg(1)));
			return new JSONArray(rows);
		});
		b.on("GET", "v1/order/(\\w+)", r -> {
			JSONObject order = b.find("orders", "id", r.arg(1));
			if (order == null || !order.getString("member_id").equals(r.member().getString("id")))
				throw new Backend.Failure("1404", "订单不存在");
			return order;
		});
		b.on("GET", "v1/account/get_banklist", r -> b.table("banks"));
		b.on("POST", "v1/account/set_bankcard", r -> {
			JSONObject card = new JSONObject();
			card.put("id", b.newId());
			card.put("member_id", r.member().getString("id"));
			card.put("card_type", r.body.getString("card_type"));
			card.put("card_num", r.body.getString("card_num"));
			card.put("card_name", r.body.getString("card_name"));
			b.table("bankcards").put(card);
			return "银行卡绑定成功";
		});
		b.on("GET", "v1/account/available_bankcards", r -> Backend.listOrNull(b.where("bankcards", "member_id", r.member().getString("id"))));
		b.on("POST", "v1/account/cash", r -> {
			JSONObject cash = r.body.getJSONObject("get_cash_info");
			JSONObject card = b.find("bankcards", "id", cash.getString("card_id"));
			if (card == null || !card.getString("member_id").equals(r.member().getString("id")))
				throw new Backend.Failure("1404", "银行卡不存在");
			java.math.BigDecimal amount = new java.math.BigDecimal(cash.getString("balance")).setScale(2, java.math.RoundingMode.HALF_UP);
			java.math.BigDecimal balance = new java.math.BigDecimal(r.member().getString("balance"));
			if (amount.signum() <= 0 || amount.compareTo(balance) > 0)
				throw new Backend.Failure("1008", "余额不足");
			r.member().put("balance", balance.subtract(amount).setScale(2).toPlainString());
			JSONObject record = new JSONObject();
			record.put("member_id", r.member().getString("id"));
			record.put("card_id", card.getString("id"));
			record.put("address", cash.getString("address"));
			record.put("amount", amount.toPlainString());
			record.put("add_time", Backend.now());
			b.table("cash").put(record);
			return null;
		});
		b.on("GET", "v1/account/coin_recording/(\\w+)/(\\d+)", r -> {
			List<JSONObject> rows = b.where("coins", "member_id", r.member().getString("id"));
			Collections.reverse(rows);
			JSONObject data = Backend.pageAt(rows, "v1/account/coin_recording/" + r.arg(1) + "/", Integer.parseInt(r.arg(2)));
			if (data.isNull("list"))
				data.put("list", new JSONArray());
			data.put("now_coin", String.valueOf(r.member().optInt("coin")));
			return data;
		});
		b.on("GET", "v1/message/list/(\\w+)/(\\d+)", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : b.where("messages", "member_id", r.member().getString("id")))
				if (r.arg(1).equals("0") || m.getString("type").equals(r.arg(1)))
					rows.add(m);
			rows.sort((x, y) -> y.optString("add_time").compareTo(x.optString("add_time")));
			return Backend.pageAt(rows, "v1/message/list/" + r.arg(1) + "/", Integer.parseInt(r.arg(2)));
		});
		b.on("GET", "v1/demands/self/(\\d+)/role/(\\d+)(?:/page/(\\d+))?", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray all = b.table("demands");
			String status = r.arg(1).equals("1") ? "1" : r.arg(1).equals("2") ? "0" : r.arg(1);
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject d = all.getJSONObject(i);
				if (d.getString("member_id").equals(r.member().getString("id")) && d.getString("role").equals(r.arg(2))
						&& (r.arg(1).equals("5") || d.optString("status", "1").equals(status)))
					rows.add(demandRow(b, d));
			}
			return Backend.page(rows, "v1/demands/self/" + r.arg(1) + "/role/" + r.arg(2), Backend.pageOf(r.arg(3)));
		});
		b.on("GET", "v1/demands/(up|down)/(\\w+)", r -> {
			JSONObject d = b.find("demands", "id", r.arg(2));
			if (d == null || !d.getString("member_id").equals(r.member().getString("id")))
				throw new Backend.Failure("1404", "没有该条信息");
			d.put("status", r.arg(1).equals("up") ? "1" : "0");
			return null;
		});

		// ---- demand and open-class details, remarks, recommended, listeners, similar
		b.on("GET", "v1/demand/(\\w+)", r -> {
			JSONObject d = demand(b, r.arg(1));
			JSONObject data = demandRow(b, d);
			boolean other = r.me == null || !r.me.getString("id").equals(d.getString("member_id"));
			data.put("isAudition", other && d.getString("demand_type").equals("4") ? "1" : "0");
			data.put("isSign", other && d.getString("role").equals("2") ? "1" : "0");
			return data;
		});
		b.on("GET", "v1/demands/demandExplainLists/(\\w+)", r -> {
			JSONArray list = demand(b, r.arg(1)).optJSONArray("explains");
			return list == null || list.length() == 0 ? null : list;
		});
		b.on("POST", "v1/demands/explain", r -> {
			JSONObject explain = r.body.getJSONObject("explain");
			JSONObject d = own(b, r, explain.getString("demand_id"));
			if (!d.has("explains"))
				d.put("explains", new JSONArray());
			d.getJSONArray("explains").put(new JSONObject().put("content", explain.getString("content")).put("add_time", Backend.now()));
			return "提交成功";
		});
		b.on("DELETE", "v1/demands/delete/(\\w+)", r -> {
			JSONObject d = own(b, r, r.arg(1));
			JSONArray all = b.table("demands");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i) == d)
					all.remove(i);
			return null;
		});
		b.on("GET", "v1/demands/recommend/(\\d+)/(\\w+)", r -> {
			JSONObject d = demand(b, r.arg(2));
			List<JSONObject> rows = demands(b, d.getString("role"), r.arg(1), null);
			rows.removeIf(row -> row.optString("id").equals(d.optString("id")));
			return Backend.page(rows, "v1/demands/recommend/" + r.arg(1) + "/" + r.arg(2), 1);
		});
		b.on("GET", "v1/demand/listens/(\\w+)", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject l : b.where("listens", "demand_id", r.arg(1)))
				rows.add(new JSONObject().put("nickname", b.member(l.getString("member_id")).getString("nickname"))
						.put("content", l.getString("content")).put("time", l.getString("time")));
			return Backend.page(rows, "v1/demand/listens/" + r.arg(1), 1);
		});
		b.on("GET", "v1/public/similar/(\\w+)", r -> {
			List<JSONObject> rows = demands(b, "2", "4", null);
			rows.removeIf(row -> row.optString("id").equals(r.arg(1)));
			return Backend.page(rows, "v1/public/similar/" + r.arg(1), 1);
		});

		// ---- publishing, the community picker, trial and sign requests
		b.on("POST", "v1/release", r -> {
			JSONObject d = new JSONObject(r.body.toString());
			d.put("id", b.newId());
			d.put("member_id", r.member().getString("id"));
			d.put("role", d.getString("role_type"));
			d.put("content_demand", d.optString("content"));
			d.put("add_time", Backend.now());
			d.put("status", "1");
			JSONObject where = d.optJSONObject("profes_data");
			d.remove("profes_data");
			if (where != null && where.has("university")) {
				d.put("university_id", where.getString("university"));
				d.put("university_string", b.find("schools", "id", where.getString("university")).getString("title"));
				d.put("college_string", b.find("colleges", "id", where.getString("college")).getString("title"));
				d.put("major_string", b.find("majors", "id", where.getString("major")).getString("title"));
			}
			b.table("demands").put(d);
			return demandRow(b, d);
		});
		b.on("POST", "v1/community/search", r -> {
			JSONObject c = r.body.getJSONObject("community");
			String term = c.getString("term");
			String parent = term.equals("schools") ? "province_id" : term.equals("colleges") ? "school_id" : term.equals("majors") ? "college_id" : null;
			JSONArray rows = new JSONArray();
			JSONArray all = b.table(term);
			for (int i = 0; i < all.length(); i++) {
				JSONObject row = all.getJSONObject(i);
				if ((parent == null || row.getString(parent).equals(c.optString(parent)))
						&& row.getString("title").contains(c.optString("keywords")))
					rows.put(row);
			}
			return rows;
		});
		b.on("GET", "v1/demand/search/classifies", r -> b.table("classifies"));
		b.on("GET", "v1/demand/search/classifies/(\\w+)", r -> new JSONArray(b.where("subjects", "classify_id", r.arg(1))));
		b.on("POST", "v1/community/join", r -> {
			JSONObject college = b.find("colleges", "id", r.body.getJSONObject("community").getString("id"));
			if (college == null)
				throw new Backend.Failure("1404", "没有该学院");
			JSONArray circles = r.member().has("circles") ? r.member().getJSONArray("circles") : new JSONArray();
			for (int i = 0; i < circles.length(); i++)
				if (circles.getString(i).equals(college.getString("id")))
					throw new Backend.Failure("1009", "您已加入该圈子");
			r.member().put("circles", circles.put(college.getString("id")));
			return null;
		});
		b.on("POST", "v1/create_test_listen", r -> {
			JSONObject listen = r.body.getJSONObject("listen");
			JSONObject d = demand(b, listen.getJSONObject("demand").getString("id"));
			JSONObject row = new JSONObject();
			row.put("id", b.newId());
			row.put("demand_id", d.getString("id"));
			row.put("member_id", r.member().getString("id"));
			row.put("content", listen.getString("content"));
			row.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(1000L * Long.parseLong(listen.getString("time")))));
			row.put("method", listen.getJSONObject("listen_method"));
			b.table("listens").put(row);
			return row;
		});
		b.on("GET", "v1/demands/signType", r -> b.table("signTypes"));
		b.on("POST", "v1/create_sign", r -> {
			JSONObject sign = r.body.getJSONObject("sign");
			if (b.find("signTypes", "id", sign.optString("sign_type")) == null)
				throw new Backend.Failure("1404", "没有该签约类型");
			demand(b, sign.getString("demand_id"));
			b.table("signs").put(new JSONObject(sign.toString()).put("member_id", r.member().getString("id")).put("add_time", Backend.now()));
			return null;
		});

		// ---- talks, comments, circles, user homes, follows
		b.on("GET", "v1/communities/?", r -> {
			JSONArray circles = r.member().optJSONArray("circles");
			JSONArray rows = new JSONArray();
			for (int i = 0; circles != null && i < circles.length(); i++) {
				JSONObject college = b.find("colleges", "id", circles.getString(i));
				JSONObject label = new JSONObject().put("school", b.find("schools", "id", college.getString("school_id")).getString("title"))
						.put("college", college.getString("title")).put("major", JSONObject.NULL);
				rows.put(new JSONObject().put("id", college.getString("id")).put("label", label));
			}
			return rows.length() == 0 ? null : rows;
		});
		b.on("POST", "v1/talks", r -> {
			JSONObject t = new JSONObject();
			t.put("id", b.newId());
			t.put("member_id", r.member().getString("id"));
			t.put("type", r.body.getString("type"));
			t.put("content", r.body.getString("content"));
			t.put("add_time", Backend.now());
			t.put("f_number", "0");
			t.put("praise_num", "0");
			t.put("attachments", JSONObject.NULL);
			t.put("comments", new JSONArray());
			JSONObject college = b.find("colleges", "id", r.body.optString("community_id"));
			if (college != null) {
				JSONObject school = b.find("schools", "id", college.getString("school_id"));
				t.put("community", new JSONObject().put("city", b.find("provinces", "id", school.getString("province_id")).getString("title"))
						.put("school", school.getString("title")).put("school_id", school.getString("id")).put("college", college.getString("title")));
			} else {
				t.put("community", JSONObject.NULL);
			}
			if (r.body.has("fid")) {
				JSONObject source = b.find("talks", "id", r.body.getString("fid"));
				if (source != null)
					source.put("f_number", String.valueOf(Integer.parseInt(source.getString("f_number")) + 1));
				t.put("fid", r.body.getString("fid"));
			}
			b.table("talks").put(t);
			return talkRow(b, t);
		});
		b.on("GET", "v1/talks/(\\d+)", r -> {
			JSONObject t = talk(b, r.arg(1));
			JSONArray comments = new JSONArray();
			JSONArray all = t.getJSONArray("comments");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = new JSONObject(all.getJSONObject(i).toString());
				JSONObject author = b.member(c.getString("member_id"));
				c.put("member_nickname", author.getString("nickname"));
				c.put("avatar", author.opt("avator"));
				comments.put(c);
			}
			return talkRow(b, t).put("comment", comments.length() == 0 ? JSONObject.NULL : comments);
		});
		b.on("POST", "v1/talks/(\\d+)/comment", r -> {
			JSONObject c = new JSONObject().put("id", b.newId()).put("member_id", r.member().getString("id"))
					.put("content", r.body.getString("content")).put("add_time", Backend.now());
			talk(b, r.arg(1)).getJSONArray("comments").put(c);
			return c;
		});
		b.on("GET", "v1/card/(\\w+)", r -> {
			JSONObject m = b.member(r.arg(1));
			return new JSONObject().put("nickname", m.opt("nickname")).put("signature", m.opt("signature")).put("content", m.opt("content"));
		});
		b.on("GET", "v1/user/(\\w+)", r -> {
			JSONObject m = b.member(r.arg(1));
			JSONObject data = new JSONObject();
			data.put("id", m.getString("id"));
			data.put("nickname", m.getString("nickname"));
			data.put("gender", m.optString("gender"));
			data.put("is_student", m.optString("wap_role").equals("1") ? "1" : "0");
			data.put("is_teacher", m.optString("wap_role").equals("2") ? "1" : "0");
			data.put("follow_num", String.valueOf(follows(b, m.getString("id"), true).size()));
			data.put("fans_num", String.valueOf(follows(b, m.getString("id"), false).size()));
			data.put("avator", "http://" + b.webHost + "/" + (m.isNull("avator") ? "images/default.png" : m.getString("avator")));
			return data;
		});
		b.on("POST", "v1/They/index", r -> {
			JSONObject other = b.find("members", "nickname", r.body.getString("nickname"));
			if (other == null)
				throw new Backend.Failure("1404", "用户不存在");
			if (r.me == null && r.body.getString("type").equals("getFollowStatus"))
				return new JSONObject().put("follow", false);
			String me = r.member().getString("id");
			boolean following = follows(b, me, true).contains(other.getString("id"));
			if (r.body.getString("type").equals("setFollowStatus")) {
				if (other.getString("id").equals(me))
					throw new Backend.Failure("1010", "不能关注自己");
				boolean want = r.body.optBoolean("status");
				JSONArray all = b.table("follows");
				if (want && !following)
					all.put(new JSONObject().put("member_id", me).put("to_member_id", other.getString("id")).put("add_time", Backend.now()));
				for (int i = all.length() - 1; !want && i >= 0; i--)
					if (all.getJSONObject(i).getString("member_id").equals(me) && all.getJSONObject(i).getString("to_member_id").equals(other.getString("id")))
						all.remove(i);
				following = want;
			}
			return new JSONObject().put("follow", following);
		});
		b.on("GET", "v1/(fans|follow)(?:/page/(\\d+))?", r -> {
			String me = r.member().getString("id");
			boolean following = r.arg(1).equals("follow");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String id : follows(b, me, following)) {
				JSONObject other = b.member(id);
				JSONObject row = new JSONObject();
				row.put("from_member_id", following ? me : id);
				row.put("to_member_id", following ? id : JSONObject.NULL);
				row.put("from_member_nickname", other.getString("nickname"));
				row.put("avatar", other.opt("avator"));
				List<JSONObject> own = talks(b, java.util.Collections.singletonList(id), null);
				row.put("last_pillow_talk_time", own.isEmpty() ? JSONObject.NULL
						: (Object) String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(own.get(0).getString("add_time")).getTime() / 1000));
				rows.add(row);
			}
			return Backend.page(rows, "v1/" + r.arg(1), Backend.pageOf(r.arg(2)));
		});

		// ---- articles, collections, web pages
		b.on("GET", "v1/articles/index", r -> {
			JSONArray index = new JSONArray();
			JSONArray types = b.table("articleTypes");
			JSONArray all = b.table("articles");
			for (int t = 0; t < types.length(); t++) {
				JSONObject type = new JSONObject(types.getJSONObject(t).toString());
				JSONArray latest = new JSONArray();
				for (int i = all.length() - 1; i >= 0 && latest.length() < 3; i--)
					if (all.getJSONObject(i).getString("Type").equals(type.getString("Type")))
						latest.put(all.getJSONObject(i));
				index.put(type.put("list", latest));
			}
			return index;
		});
		b.on("GET", "v1/articles/(\\w+)(?:/page/(\\d+))?", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray all = b.table("articles");
			for (int i = all.length() - 1; i >= 0; i--)
				if (all.getJSONObject(i).getString("Type").equals(r.arg(1)))
					rows.add(all.getJSONObject(i));
			return Backend.page(rows, "v1/articles/" + r.arg(1), Backend.pageOf(r.arg(2)));
		});
		b.on("GET", "v1/article/(\\w+)", r -> {
			JSONObject a = b.find("articles", "id", r.arg(1));
			if (a == null)
				throw new Backend.Failure("1404", "没有该文章");
			a.put("views", String.valueOf(Integer.parseInt(a.getString("views")) + 1));
			return a;
		});
		b.on("POST", "v1/collection/add", r -> {
			JSONObject c = r.body.getJSONObject("collection");
			b.table("collections").put(new JSONObject(c.toString()).put("member_id", r.member().getString("id")).put("add_time", Backend.now()));
			return null;
		});
		b.on("GET", "pages/article-(\\w+)\\.html", r -> {
			JSONObject a = b.find("articles", "id", r.arg(1));
			if (a == null)
				throw new Backend.Failure("1404", "没有该文章");
			String html = "<html><head><title>" + a.getString("title") + "</title></head><body>" + a.getString("content") + "</body></html>";
			return new Backend.Bytes(html.getBytes("UTF-8"), "text/html; charset=utf-8");
		});
		b.on("GET", "pages/(.+)", r -> {
			JSONObject pages = b.db.getJSONObject("pages");
			if (!pages.has(r.arg(1)))
				throw new Backend.Failure("1404", "没有该页面");
			return new Backend.Bytes(pages.getString(r.arg(1)).getBytes("UTF-8"), "text/html; charset=utf-8");
		});

		// ---- chat: the demand a chat is about, groups
		b.on("POST", "v1/chat/goods", r -> {
			demand(b, r.body.getString("goods_id"));
			b.table("chatGoods").put(new JSONObject().put("a", r.body.getString("a_user_id"))
					.put("b", r.body.getString("b_user_id")).put("id", r.body.getString("goods_id")));
			return null;
		});
		b.on("GET", "v1/chat/goods/a/(\\w+)/b/(\\w+)", r -> {
			JSONArray all = b.table("chatGoods");
			for (int i = all.length() - 1; i >= 0; i--)
				if (all.getJSONObject(i).getString("a").equals(r.arg(1)) && all.getJSONObject(i).getString("b").equals(r.arg(2)))
					return new JSONObject().put("id", all.getJSONObject(i).getString("id"));
			throw new Backend.Failure("1404", "该会话没有关联的需求");
		});
		b.on("POST", "v1/group", r -> {
			JSONObject info = r.body.getJSONObject("group_info");
			JSONObject group = b.find("groups", "group_id", info.getString("group_id"));
			if (group == null)
				b.table("groups").put(group = new JSONObject().put("group_id", info.getString("group_id")).put("member_id", r.member().getString("id")));
			group.put("name", info.getString("name"));
			group.put("member_num", info.getString("member_num"));
			return group;
		});

		// ---- community lists
		b.on("GET", "v1/demands/(\\d+)/role/(\\d+)(?:/page/(\\d+))?", r -> Backend.page(
				demands(b, r.arg(2), r.arg(1), null), "v1/demands/" + r.arg(1) + "/role/" + r.arg(2), Backend.pageOf(r.arg(3))));
		b.on("GET", "v1/demands/by/school/role/(\\d+)/type/(\\d+)/province/(\\w+)/university/(\\w+)/college/(\\w+)(?:/page/(\\d+))?", r -> {
			String path = "v1/demands/by/school/role/" + r.arg(1) + "/type/" + r.arg(2) + "/province/" + r.arg(3)
					+ "/university/" + r.arg(4) + "/college/" + r.arg(5);
			return Backend.page(demands(b, r.arg(1), r.arg(2), r.arg(4)), path, Backend.pageOf(r.arg(6)));
		});
		b.on("GET", "v1/talks/list/all(?:/page/(\\d+))?", r -> Backend.page(talks(b, null, null), "v1/talks/list/all", Backend.pageOf(r.arg(1))));
		b.on("GET", "v1/talks/listby/university/(\\w+)(?:/page/(\\d+))?", r -> Backend.page(
				talks(b, null, r.arg(1)), "v1/talks/listby/university/" + r.arg(1), Backend.pageOf(r.arg(2))));
		b.on("GET", "v1/talks/list/(follow|fans)(?:/page/(\\d+))?", r -> {
			String me = r.member().getString("id");
			List<String> authors = r.arg(1).equals("follow") ? follows(b, me, true) : follows(b, me, false);
			return Backend.page(talks(b, authors, null), "v1/talks/list/" + r.arg(1), Backend.pageOf(r.arg(2)));
		});
		b.on("GET", "v1/talks/list(?:/page/(\\d+))?", r -> Backend.page(
				talks(b, Collections.singletonList(r.member().getString("id")), null), "v1/talks/list", Backend.pageOf(r.arg(1))));
		b.on("GET", "v1/about/updata_version", r -> new JSONObject().put("version", b.db.getString("version")));

		// ---- images: stored under images/, served at WebHost paths and zoomed by POST
		b.on("GET", "images/(.+)", r -> {
			byte[] bytes = b.image(r.arg(1));
			if (bytes == null)
				throw new Backend.Failure("1404", "没有该图片");
			return new Backend.Bytes(bytes);
		});
		b.on("POST", "v1/zoom_image", r -> {
			String url = r.body.getString("url");
			byte[] bytes = b.image(url.substring(url.lastIndexOf('/') + 1));
			if (bytes == null)
				throw new Backend.Failure("1404", "没有该图片");
			return new Backend.Bytes(bytes);
		});
	}

	static JSONObject talk(Backend b, String id) throws Exception {
		JSONObject t = b.find("talks", "id", id);
		if (t == null)
			throw new Backend.Failure("1404", "没有该说说");
		return t;
	}

	static JSONObject demand(Backend b, String id) throws Exception {
		JSONObject d = b.find("demands", "id", id);
		if (d == null)
			throw new Backend.Failure("1404", "没有该条信息");
		return d;
	}

	/** A demand of the signed-in member. */
	static JSONObject own(Backend b, Backend.Request r, String id) throws Exception {
		JSONObject d = demand(b, id);
		if (!d.getString("member_id").equals(r.member().getString("id")))
			throw new Backend.Failure("1403", "只能操作自己发布的信息");
		return d;
	}

	/** A code sent to phone must come back with its signKey. */
	static void checkCode(Backend b, String phone, JSONObject verify) throws Exception {
		JSONObject sms = b.db.has("sms") ? b.db.getJSONObject("sms").optJSONObject(phone) : null;
		if (sms == null || !sms.getString("code").equals(verify.optString("code"))
				|| !sms.getString("signKey").equals(verify.optString("signKey")))
			throw new Backend.Failure("1003", "验证码错误");
	}

	static JSONObject thirdMember(Backend b, String type, String key) throws Exception {
		return key.equals("") ? null : b.find("members", type + "_key_id", key);
	}

	static JSONObject newMember(Backend b, String username, String password, String nickname) throws Exception {
		JSONObject member = new JSONObject();
		member.put("id", b.newId());
		member.put("username", username);
		member.put("password", password);
		member.put("nickname", nickname);
		member.put("wap_role", "1");
		member.put("gender", "0");
		member.put("balance", "0.00");
		member.put("coin", 0);
		member.put("rec_code", "R" + member.getString("id"));
		member.put("is_masters", "0");
		member.put("avator", JSONObject.NULL);
		b.table("members").put(member);
		return member;
	}

	/** Ids of the members id follows (following true) or of its fans. */
	static List<String> follows(Backend b, String id, boolean following) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (JSONObject f : b.where("follows", following ? "member_id" : "to_member_id", id))
			ids.add(f.getString(following ? "to_member_id" : "member_id"));
		return ids;
	}

	/** A demand row with its owner's nickname and face, as the lists show it. */
	static JSONObject demandRow(Backend b, JSONObject d) throws Exception {
		JSONObject row = new JSONObject(d.toString());
		JSONObject owner = b.member(d.getString("member_id"));
		row.put("member_nickname", owner.getString("nickname"));
		row.put("role_type", d.getString("role"));
		row.remove("explains");
		row.put("avator", owner.opt("avator"));
		return row;
	}

	/** Shelved demands of a role, newest first; type "0" is every type, university null every school. */
	static List<JSONObject> demands(Backend b, String role, String type, String university) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = b.table("demands");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject d = all.getJSONObject(i);
			if (d.getString("role").equals(role) && (type.equals("0") || d.getString("demand_type").equals(type))
					&& d.optString("status", "1").equals("1")
					&& (university == null || university.equals(d.optString("university_id"))))
				rows.add(demandRow(b, d));
		}
		return rows;
	}

	/** A talk row with its author and comment count. */
	static JSONObject talkRow(Backend b, JSONObject t) throws Exception {
		JSONObject row = new JSONObject(t.toString());
		JSONObject author = b.member(t.getString("member_id"));
		row.put("member_nickname", author.getString("nickname"));
		row.put("avatar", author.opt("avator"));
		row.remove("comments");
		JSONArray comments = t.optJSONArray("comments");
		row.put("replies_num", String.valueOf(comments == null ? 0 : comments.length()));
		return row;
	}

	/** Talks newest first, of the given authors (null: public talks of everybody) and school. */
	static List<JSONObject> talks(Backend b, List<String> authors, String university) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray all = b.table("talks");
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject t = all.getJSONObject(i);
			JSONObject community = t.optJSONObject("community");
			boolean ok = authors == null ? t.optString("type").equals("1") : authors.contains(t.getString("member_id"));
			if (ok && (university == null || (community != null && university.equals(community.optString("school_id")))))
				rows.add(talkRow(b, t));
		}
		return rows;
	}
}
