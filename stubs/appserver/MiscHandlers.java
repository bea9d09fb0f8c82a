/*
 * Part of the stand-in application server: file upload and /resource/ files, static pages,
 * the app update check and download, crash reports, regions and metadata, chat-group info,
 * and the observer (industry/brand) calls.
 */
package appserver;

import appserver.AppServer.Reply;
import appserver.Store.User;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class MiscHandlers {

	private MiscHandlers() {
	}

	static void register(AppServer s) {
		s.route("/ens/common/uploadFile", MiscHandlers::upload);
		s.route("/ens/security/user/agreement", r -> page("用户协议",
				"<p>欢迎使用本应用。注册即表示您同意按本协议使用通知、通讯录与聊天服务，并对所发布的内容负责。</p>"));
		s.route("/ens/static/guide/notice_5.html", r -> page("新手指引",
				"<p>在“通知”页可以查看、确认和转发通知；右上角“+”可以发通知或问卷。</p>"));
		s.route("/ens/static/notice/notice.html", r -> page("通知",
				"<p>这是一条通过应用分享的通知。</p>"));
		s.route("/ens/app/version/check", MiscHandlers::checkVersion);
		s.route("/ens/app/exception/report", MiscHandlers::crashReport);
		s.route("/ens/region/open/getAllProvince", r -> regions(r, 0));
		s.route("/ens/region/open/getRegionsByParentId", r -> regions(r, r.num("parentId")));
		s.route("/ens/contacts/organization/open/getMetadataList", MiscHandlers::metadata);
		s.route("/ens/api/chat/create", MiscHandlers::chatCreate);
		s.route("/ens/api/chat/modify", MiscHandlers::chatModify);
		s.route("/ens/api/chat/query", MiscHandlers::chatCreate);
		s.route("/ens/api/chat/shield", MiscHandlers::chatShield);
		s.route("/ens/api/chat/isShield", MiscHandlers::isShield);
		s.route("/ens/api/chat/shieldGroups", MiscHandlers::shieldGroups);
		s.route("/ens/api/chat/token", MiscHandlers::groupToken);
		s.route("/ens/api/chat/groupMembers", AccountHandlers::userListByUids);
		s.route("/ens/api/observer/queryIndustry", MiscHandlers::queryIndustry);
		s.route("/ens/api/observer/addIndustry", MiscHandlers::addIndustry);
		s.route("/ens/api/observer/queryBrands", MiscHandlers::queryBrands);
		s.route("/ens/api/observer/addBrand", MiscHandlers::addBrand);
		s.route("/ens/api/observer/becomeObserver", MiscHandlers::becomeObserver);
	}

	static Reply page(String title, String body) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}

	// ---------------------------------------------------------------- files

	/** Multipart "file"; stored as savePath/filename.ext → {"message":"filename.ext"}; a name taken gets _1, _2…,
	 * except in savePath "app", where a later upload replaces the APK published. */
	static Reply upload(Req r) {
		Store st = r.store;
		Req.Part part = null;
		for (Req.Part p : r.files) {
			if (part == null || "file".equals(p.name)) {
				part = p;
			}
		}
		if (part == null || part.data.length == 0) {
			return Reply.text("");
		}
		String ext = "";
		int dot = part.filename == null ? -1 : part.filename.lastIndexOf('.');
		if (dot >= 0) {
			ext = part.filename.substring(dot);
		}
		String base = r.has("filename") ? r.str("filename") : (dot >= 0 ? part.filename.substring(0, dot) : "file");
		base = base.replaceAll("[/\\\\]", "_");
		String dir = r.str("savePath").replaceAll("^/+|/+$", "");
		String name = base + ext;
		for (int i = 1; !"app".equals(dir) && st.files.containsKey(dir + "/" + name); i++) {
			name = base + "_" + i + ext;
		}
		st.files.put(dir.isEmpty() ? name : dir + "/" + name, part.data);
		JSONObject o = new JSONObject();
		o.put("message", name);
		return Reply.json(o);
	}

	static String typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (n.endsWith(".png")) {
			return "image/png";
		} else if (n.endsWith(".gif")) {
			return "image/gif";
		} else if (n.endsWith(".amr")) {
			return "audio/amr";
		} else if (n.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (n.endsWith(".html") || n.endsWith(".htm")) {
			return "text/html; charset=UTF-8";
		} else if (n.endsWith(".txt")) {
			return "text/plain; charset=UTF-8";
		}
		return "application/octet-stream";
	}

	/** Serves bytes, honouring "Range: bytes=N-" (downloads resume). */
	static Reply serve(Req r, byte[] data, String name) {
		Reply rep = Reply.bytes(data, typeOf(name));
		rep.headers.put("Accept-Ranges", "bytes");
		if (r.range != null && r.range.startsWith("bytes=")) {
			String spec = r.range.substring(6);
			int dash = spec.indexOf('-');
			long start = Req.parseLong(spec.substring(0, Math.max(0, dash)), 0);
			long end = dash >= 0 && dash < spec.length() - 1 ? Req.parseLong(spec.substring(dash + 1), data.length - 1) : data.length - 1;
			end = Math.min(end, data.length - 1);
			if (start >= data.length) {
				Reply bad = Reply.status(416, "");
				bad.headers.put("Content-Range", "bytes */" + data.length);
				return bad;
			}
			byte[] slice = new byte[(int) (end - start + 1)];
			System.arraycopy(data, (int) start, slice, 0, slice.length);
			rep.body = slice;
			rep.status = 206;
			rep.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		return rep;
	}

	static Reply resource(Req r, String path) {
		String key = path.replaceAll("^/+", "");
		byte[] data = r.store.files.get(key);
		if (data == null) {
			return Reply.status(404, "");
		}
		return serve(r, data, key);
	}

	// ---------------------------------------------------------------- update, crash reports

	static final String APK_NAME = "easynotice.apk";

	/** The version this server holds (appserver.versionCode, default 1) or "null" when none. */
	static Reply checkVersion(Req r) {
		int code = Integer.getInteger("appserver.versionCode", 1);
		if (code <= 0) {
			return Reply.text("null");
		}
		JSONObject o = new JSONObject(true);
		o.put("versionCode", code);
		o.put("versionName", System.getProperty("appserver.versionName", "1.0"));
		o.put("apkFile", APK_NAME);
		o.put("versionDes", "<p>修复已知问题</p>");
		o.put("versionLevel", 0);
		o.put("versionTag", "release");
		return Reply.json(o);
	}

	/**
	 * The APK named by the version check: the latest uploaded to savePath "app", else the file appserver.apk names;
	 * sent under its name (Content-Disposition), which the client renames its download to; with appserver.apkUnnamed
	 * set, without a name.
	 */
	static Reply download(Req r, String name) throws IOException {
		if (!APK_NAME.equals(name)) {
			return Reply.status(404, "");
		}
		byte[] data = r.store.files.get("app/" + name);
		String path = System.getProperty("appserver.apk");
		if (data == null && path != null && new File(path).isFile()) {
			data = Files.readAllBytes(new File(path).toPath());
		}
		if (data == null) {
			return Reply.status(404, "");
		}
		Reply rep = serve(r, data, name);
		if (!Boolean.getBoolean("appserver.apkUnnamed")) {
			rep.headers.put("Content-Disposition", "attachment; filename=\"" + name + "\"");
		}
		return rep;
	}

	/** json={"deviceInfo","log","createTime"}: kept and printed. */
	static Reply crashReport(Req r) {
		String json = r.str("json");
		r.store.crashReports.add(json);
		System.out.println("[appserver] crash report: " + json);
		return Reply.ok();
	}

	// ---------------------------------------------------------------- reference data

	static Reply regions(Req r, long parentId) {
		JSONArray all = r.store.ref.getJSONArray("regions");
		JSONArray out = new JSONArray();
		for (int i = 0; all != null && i < all.size(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (o.getLongValue("parentId") != parentId) {
				continue;
			}
			boolean hasChild = false;
			for (int j = 0; j < all.size(); j++) {
				hasChild |= all.getJSONObject(j).getLongValue("parentId") == o.getLongValue("id");
			}
			JSONObject row = new JSONObject(true);
			row.put("id", o.getLongValue("id"));
			row.put("address", o.getString("address"));
			row.put("parentId", parentId);
			row.put("hasChild", hasChild ? 1 : 0);
			out.add(row);
		}
		return Reply.json(out);
	}

	static Reply metadata(Req r) {
		JSONArray all = r.store.ref.getJSONArray("metadata");
		JSONArray out = new JSONArray();
		for (int i = 0; all != null && i < all.size(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (!r.has("metadataType") || r.str("metadataType").equals(o.getString("metadataType"))) {
				out.add(o);
			}
		}
		return Reply.json(out);
	}

	// ---------------------------------------------------------------- chat groups

	private static JSONObject chatJson(Store.ChatGroup g) {
		JSONObject j = new JSONObject(true);
		j.put("id", g.id);
		j.put("noticeBoard", g.noticeBoard);
		j.put("noticeBoardTime", g.noticeBoardTime);
		j.put("qr", g.qr);
		j.put("qrExpirationTime", g.qrExpirationTime);
		return j;
	}

	/** The chat group with that id, made on first use with its QR (type 2, the group id); null for an empty id. */
	private static Store.ChatGroup chat(Store st, String id) {
		Store.ChatGroup g = st.chatGroups.get(id);
		if (g == null && !id.isEmpty()) {
			g = new Store.ChatGroup();
			g.id = id;
			g.qrExpirationTime = System.currentTimeMillis() + 30 * Store.DAY;
			g.qr = "qr/group" + id + ".png";
			st.files.put(g.qr, AccountHandlers.qrPicture("{\"type\":2,\"uniqueCode\":\"" + id + "\",\"expirationTime\":\""
					+ g.qrExpirationTime + "\"}"));
			st.chatGroups.put(id, g);
		}
		return g;
	}

	/** chat/create and chat/query: the group's info. */
	static Reply chatCreate(Req r) {
		return Reply.secure(chatJson(chat(r.store, r.p("id"))));
	}

	static Reply chatModify(Req r) {
		Store.ChatGroup g = chat(r.store, r.p("id"));
		if (g == null) {
			return Reply.secureFail("1", "群组不存在");
		}
		if (r.payload().containsKey("noticeBoard")) {
			g.noticeBoard = r.p("noticeBoard");
			g.noticeBoardTime = System.currentTimeMillis();
		}
		return Reply.secure(chatJson(g));
	}

	private static long chatUser(Req r) {
		long id = r.pnum("userId");
		if (id == 0 && !r.p("userUid").isEmpty()) {
			User u = r.store.findUser(r.p("userUid"));
			id = u == null ? 0 : u.id;
		}
		return id;
	}

	/** Mutes (shield "1"/absent) or unmutes ("0") a chat group for the user. */
	static Reply chatShield(Req r) {
		String groupId = r.p("groupId");
		List<String> list = r.store.shieldedGroups.computeIfAbsent(chatUser(r), k -> new ArrayList<>());
		list.remove(groupId);
		if (!"0".equals(r.p("shield"))) {
			list.add(groupId);
		}
		return Reply.secure(null);
	}

	/** {"shield":"1"} when the user muted the group, else {"shield":"0"}. */
	static Reply isShield(Req r) {
		List<String> list = r.store.shieldedGroups.get(chatUser(r));
		JSONObject j = new JSONObject();
		j.put("shield", list != null && list.contains(r.p("groupId")) ? "1" : "0");
		return Reply.secure(j);
	}

	static Reply shieldGroups(Req r) {
		JSONArray a = new JSONArray();
		List<String> list = r.store.shieldedGroups.get(chatUser(r));
		for (String g : list == null ? new ArrayList<String>() : list) {
			JSONObject j = new JSONObject();
			j.put("groupId", g);
			a.add(j);
		}
		return Reply.secure(a);
	}

	/** A short-lived token for the group-admin call: {"token","date"}. */
	static Reply groupToken(Req r) {
		Store st = r.store;
		if (st.user(r.pnum("userId")) == null) {
			return Reply.secureFail("101", "用户不存在");
		}
		String token = Long.toHexString(st.random.nextLong()) + Long.toHexString(System.nanoTime());
		long expiry = System.currentTimeMillis() + 3600_000L;
		st.groupTokens.put(token, new long[]{r.pnum("userId"), expiry});
		JSONObject j = new JSONObject(true);
		j.put("token", token);
		j.put("date", expiry);
		return Reply.secure(j);
	}

	/** The IM REST call to make a group admin (Bearer token from /ens/api/chat/token). */
	static Reply setGroupAdmin(Req r) {
		String auth = r.header == null ? "" : r.header.replaceFirst("^Bearer\\s+", "");
		long[] t = r.store.groupTokens.get(auth);
		if (t == null || t[1] < System.currentTimeMillis()) {
			return Reply.status(401, "{\"error\":\"unauthorized\"}");
		}
		JSONObject data = new JSONObject(true);
		data.put("result", "success");
		try {
			data.put("newadmin", JSON.parseObject(new String(r.body, java.nio.charset.StandardCharsets.UTF_8)).getString("newadmin"));
		} catch (Exception e) {
			// no body
		}
		data.put("groupid", r.path.replaceAll(".*/chatgroups/([^/]+)/admin$", "$1"));
		JSONObject o = new JSONObject();
		o.put("data", data);
		return Reply.json(o);
	}

	// ---------------------------------------------------------------- observers

	static Reply queryIndustry(Req r) {
		long userId = r.pnum("userId");
		JSONArray a = new JSONArray();
		for (JSONObject in : r.store.industries.values()) {
			long owner = in.getLongValue("userId");
			if (owner == 0 || owner == userId) {
				a.add(in);
			}
		}
		return Reply.secure(a);
	}

	static Reply addIndustry(Req r) {
		Store st = r.store;
		if (r.p("name").isEmpty()) {
			return Reply.secureFail("2", "名称为空");
		}
		long id = st.nextId();
		JSONObject in = new JSONObject(true);
		in.put("id", id);
		in.put("industryName", r.p("name"));
		in.put("userId", r.pnum("userId"));
		st.industries.put(id, in);
		return Reply.secure(in);
	}

	static Reply queryBrands(Req r) {
		Store st = r.store;
		long userId = r.pnum("userId");
		JSONArray a = new JSONArray();
		for (long id : Req.idList(r.p("ids"))) {
			JSONObject in = st.industries.get(id);
			if (in == null) {
				continue;
			}
			JSONObject j = new JSONObject(true);
			j.putAll(in);
			JSONArray list = new JSONArray();
			for (JSONObject b : st.brands.values()) {
				long owner = b.getLongValue("userId");
				if (b.getLongValue("industryId") == id && (owner == 0 || owner == userId)) {
					list.add(b);
				}
			}
			j.put("brandList", list);
			a.add(j);
		}
		return Reply.secure(a);
	}

	static Reply addBrand(Req r) {
		Store st = r.store;
		if (r.p("name").isEmpty() || !st.industries.containsKey(r.pnum("id"))) {
			return Reply.secureFail("2", "字段不完整");
		}
		long id = st.nextId();
		JSONObject b = new JSONObject(true);
		b.put("id", id);
		b.put("brandName", r.p("name"));
		b.put("userId", r.pnum("userId"));
		b.put("industryId", r.pnum("id"));
		st.brands.put(id, b);
		return Reply.secure(b);
	}

	/** Unencrypted: userId, userType, resources, checkedJson → "200", the user now an observer (role "1" in the user's info); 101 for no such user. */
	static Reply becomeObserver(Req r) {
		User u = r.store.user(r.num("userId"));
		if (u == null) {
			return Reply.text("101");
		}
		u.role = "1";
		return Reply.ok();
	}
}
