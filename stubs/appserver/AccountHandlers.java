/*
 * Part of the stand-in application server: accounts (sign-up, SMS codes, log-in look-ups, user
 * info and lists, profile fields, passwords, push client ids).
 */
package appserver;

import appserver.AppServer.Reply;
import appserver.Store.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AccountHandlers {

	private AccountHandlers() {
	}

	static void register(AppServer s) {
		s.route("/ens/webim/ajaxsignup", AccountHandlers::signup);
		s.route("/ens/api/security/getAuthCode", AccountHandlers::getAuthCode);
		s.route("/ens/security/user/open/sendSMS", AccountHandlers::sendSms);
		s.route("/ens/contacts/organization/open/getUidByUserMark", AccountHandlers::uidByUserMark);
		s.route("/ens/notice/open/getUserInfo", AccountHandlers::userInfo);
		s.route("/ens/contacts/organization/open/getUserListByUids", AccountHandlers::userListByUids);
		s.route("/ens/contacts/organization/open/getUserListByIds", AccountHandlers::userListByIds);
		s.route("/ens/contacts/organization/open/listUser", AccountHandlers::listUser);
		s.route("/ens/security/user/updateUser", AccountHandlers::updateUser);
		s.route("/ens/security/user/changeApppwd", AccountHandlers::changePassword);
		s.route("/ens/notice/open/updateClientId", AccountHandlers::updateClientId);
		s.route("/ens/api/contacts/checkRegistered", AccountHandlers::checkRegistered);
	}

	/** Sign-up (the user's IM account too): 200, or HTTP 419 when the number is already registered. */
	static Reply signup(Req r) {
		Store st = r.store;
		String phone = r.str("username");
		if (phone.isEmpty() || r.str("password").isEmpty()) {
			return Reply.status(400, "2");
		}
		if (st.findUser(phone) != null) {
			return Reply.status(419, "号码已注册");
		}
		User u = new User();
		u.id = st.nextId();
		u.uid = "en" + u.id;
		u.phone = phone;
		u.password = r.str("password");
		u.username = r.has("nickname") ? r.str("nickname") : phone;
		NoticeHandlers.guide(st, u.id);
		u.qrExpirationTime = System.currentTimeMillis() + 30 * Store.DAY;
		u.qr = "qr/" + u.uid + ".png";
		st.files.put(u.qr, qrPicture("{\"type\":0,\"uniqueCode\":\"" + u.uid + "\",\"expirationTime\":\""
				+ u.qrExpirationTime + "\"}"));
		st.users.put(u.id, u);
		com.easemob.chat.EMChatManager.setAccountPassword(u.uid, u.password);
		return Reply.ok();
	}

	/** The QR code the server serves (/resource/qr/...): the payload encoded by zxing, as a PNG. */
	static byte[] qrPicture(String payload) {
		try {
			com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(payload,
					com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(),
					java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String newCode(Store st, String phone, String text) {
		String code = String.format("%06d", st.random.nextInt(1000000));
		keepSms(st, phone, code, text.replace("{code}", code));
		return code;
	}

	private static void keepSms(Store st, String phone, String code, String text) {
		st.smsCodes.put(phone, code);
		System.out.println("[appserver] SMS to " + phone + ": " + text);
	}

	/** P {phone} → D {code}; status "2" when the phone is already registered. */
	static Reply getAuthCode(Req r) {
		String phone = r.p("phone");
		if (phone.isEmpty()) {
			return Reply.secureFail("1", "手机号为空");
		}
		if (r.store.findUser(phone) != null) {
			return Reply.secureFail("2", "该手机号已被注册");
		}
		JSONObject d = new JSONObject();
		d.put("code", newCode(r.store, phone, "您的验证码是{code}，5分钟内有效。"));
		return Reply.secure(d);
	}

	private static final Pattern CODE = Pattern.compile("\\d{4,8}");

	/** The client made the text (often just the code) itself; the stand-in "sends" it. */
	static Reply sendSms(Req r) {
		String content = r.str("content");
		Matcher m = CODE.matcher(content);
		String code = m.find() ? m.group() : content;
		for (String phone : r.str("phones").split(",")) {
			if (!phone.trim().isEmpty()) {
				keepSms(r.store, phone.trim(), code, content);
			}
		}
		return Reply.ok();
	}

	/** Plain-text uid of the user with that phone/username; empty when none. */
	static Reply uidByUserMark(Req r) {
		User u = r.store.findUser(r.str("userMark"));
		return Reply.text(u == null ? "" : u.uid);
	}

	/** One User, or an empty body when there is no such user. */
	static Reply userInfo(Req r) {
		User u = r.store.findUser(r.str("userInfo"));
		return u == null ? Reply.text("") : Reply.json(r.store.userJson(u));
	}

	static Reply userListByUids(Req r) {
		List<User> out = new ArrayList<>();
		for (String uid : r.str("uids").split(",")) {
			User u = r.store.findUser(uid);
			if (u != null && !out.contains(u)) {
				out.add(u);
			}
		}
		return Reply.json(r.store.usersJson(out));
	}

	static Reply userListByIds(Req r) {
		List<User> out = new ArrayList<>();
		for (long id : r.ids("ids")) {
			User u = r.store.user(id);
			if (u != null) {
				out.add(u);
			}
		}
		return Reply.json(r.store.usersJson(out));
	}

	/** Paged user picker: {"rows":[User...]}, empty body past the end. */
	static Reply listUser(Req r) {
		List<User> hits = new ArrayList<>();
		for (User u : r.store.users.values()) {
			if (Filters.matches(r.str("filters"), field -> {
				switch (field) {
					case "username":
						return u.username;
					case "phone":
						return u.phone;
					default:
						return null;
				}
			})) {
				hits.add(u);
			}
		}
		List<User> page = r.page(hits, 20, true);
		if (page == null) {
			return Reply.text("");
		}
		JSONObject o = new JSONObject(true);
		o.put("total", hits.size());
		o.put("rows", r.store.usersJson(page));
		return Reply.json(o);
	}

	/** fieldType: 0 name, 1 avatar, 4 jobTitle, 5 jobPosition, 8 officePhone, 10 sex. */
	static Reply updateUser(Req r) {
		User u = r.store.user(r.num("userId"));
		if (u == null) {
			return Reply.text("101");
		}
		String v = r.str("fieldValue");
		switch (r.integer("fieldType", -1)) {
			case 0:
				if (v.isEmpty()) {
					return Reply.text("105");
				}
				u.username = v;
				break;
			case 1:
				u.avatar = v;
				break;
			case 4:
				u.jobTitle = (int) Req.parseLong(v, 0);
				break;
			case 5:
				u.jobPosition = v;
				break;
			case 8:
				u.officePhone = v;
				break;
			case 10:
				u.sex = (int) Req.parseLong(v, 0);
				break;
			default:
				return Reply.text("2");
		}
		return Reply.ok();
	}

	/** With oldpwd: change (103 old password wrong); without: reset after the SMS check. */
	static Reply changePassword(Req r) {
		User u = r.store.user(r.num("userId"));
		if (u == null) {
			return Reply.text("101");
		}
		String nw = r.str("newpwd");
		if (nw.isEmpty()) {
			return Reply.text("104");
		}
		if (r.params.containsKey("oldpwd") && !r.str("oldpwd").equals(u.password)) {
			return Reply.text("103");
		}
		u.password = nw;
		com.easemob.chat.EMChatManager.setAccountPassword(u.uid, nw);
		return Reply.ok();
	}

	static Reply updateClientId(Req r) {
		User u = r.store.user(r.num("userId"));
		if (u == null) {
			return Reply.text("102");
		}
		u.clientId = r.str("clientId");
		u.brand = r.str("brand");
		return Reply.ok();
	}

	/** P {phone:"p1,p2"} → D [{phoneNo, isRegistered, uid}]. */
	static Reply checkRegistered(Req r) {
		JSONArray a = new JSONArray();
		for (String p : r.p("phone").split(",")) {
			String phone = p.trim();
			if (phone.isEmpty()) {
				continue;
			}
			User u = r.store.findUser(phone);
			JSONObject o = new JSONObject(true);
			o.put("phoneNo", phone);
			o.put("isRegistered", u != null && phone.equals(u.phone) ? "1" : "0");
			o.put("uid", u == null ? "" : u.uid);
			a.add(o);
		}
		return Reply.secure(a);
	}
}
