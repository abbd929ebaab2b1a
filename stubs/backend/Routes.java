package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The paths the app calls, each answered from what the backend stores. */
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
		JSONArray rows = b.table("follows");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject f = rows.getJSONObject(i);
			if (f.getString(following ? "member_id" : "to_member_id").equals(id))
				ids.add(f.getString(following ? "to_member_id" : "member_id"));
		}
		return ids;
	}

	/** A demand row with its owner's nickname and face, as the lists show it. */
	static JSONObject demandRow(Backend b, JSONObject d) throws Exception {
		JSONObject row = new JSONObject(d.toString());
		JSONObject owner = b.member(d.getString("member_id"));
		row.put("member_nickname", owner.getString("nickname"));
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
			boolean ok = authors == null ? t.optString("type", "0").equals("0") : authors.contains(t.getString("member_id"));
			if (ok && (university == null || (community != null && university.equals(community.optString("school_id")))))
				rows.add(talkRow(b, t));
		}
		return rows;
	}
}
