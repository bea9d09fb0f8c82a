/*
 * Part of the stand-in application server: the data, kept in memory, and the JSON shapes the
 * app's parsers read (User, Organization, UserOrganization, NoticeUser ...). Users' data starts
 * empty; reference data (regions, metadata, industries) comes from refdata.json next to this file
 * (on the classpath).
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Store {

	static final String[] JOB_TITLES = {"成员", "负责人(正)", "负责人(副)", "其他领导"};
	static final String[] AUTHS = {"成员", "管理员", "发报员"};
	static final long DAY = 24L * 3600 * 1000;

	private long seq = 1000;
	final Random random = new Random();

	long nextId() {
		return ++seq;
	}

	// ---------------------------------------------------------------- entities

	static final class User {
		long id;
		String uid, phone, username, password, avatar = "", email = "", officePhone = "", jobPosition = "",
				city = "", birthday = "", qr = "", remark = "", clientId = "", brand = "", role = "";
		int sex, jobTitle, status, category;
		long qrExpirationTime;
	}

	static final class Org {
		long id;
		long parentId; // 0 = none
		int kind; // 0 system, 1 unit, 2 internal department
		String name = "", shortName = "", orgCode = "", password = "", qr = "";
		long pwdInvalidTime, qrExpirationTime, createTime, ownerId;
		int secretType, visibility, orgIndex;
	}

	static final class Member {
		long id, userId, orgId;
		int auth, jobTitle, leadershipPattern;
		String jobPosition = "", username = "";
	}

	static final class Notice {
		long id, userId, sendTime, createTime;
		int category, fixedRate, count, status = 1;
		String txtTitle = "", content = "", voiceTitle = "", attachment = "";
		List<Question> questions = new ArrayList<>();
	}

	static final class Question {
		long id;
		int category;
		String title = "";
		List<Long> itemIds = new ArrayList<>();
		List<String> items = new ArrayList<>();
	}

	static final class Template {
		long id, userId, createTime;
		String txtTitle = "";
		List<Question> questions = new ArrayList<>();
	}

	static final class NoticeUser {
		long id, noticeId, userId, userByNoticeId;
		int type, receiverType, status;
		Long confirmTime;
	}

	/** One user's answer to one question. */
	static final class Answer {
		long noticeUserId, userId, noticeId, questionId;
		String text = "";
		List<Long> itemIds = new ArrayList<>();
	}

	static final class Reply {
		long id, noticeId, userId, createTime;
		String content = "";
	}

	static final class Group {
		long id, ownerId, createTime;
		String groupName = "";
		List<long[]> members = new ArrayList<>(); // {memberId, userId}
	}

	static final class UserReview {
		long id, userId, orgId, createTime;
		int status; // 0 pending, 1 approved, 2 rejected
		int recognisedAdmin, jobTitle, leadershipPattern;
		String name = "", telephone = "", mobilePhone = "";
	}

	static final class OrgReview {
		long id, orgId, parentId, userId, createTime;
		int status;
	}

	static final class DeptLink {
		long id, userId, createTime;
		long organId, superiorOrganId, superiorAboralDeptId; // own dept, other unit, other dept
		String organName = "", superiorOrganName = "", superiorAboralDeptName = "";
		boolean superior; // true: own dept -> superior dept (needs audit), false: subordinate
		int status; // 0 pending, 1 approved, 2 rejected
	}

	static final class ChatGroup {
		String id;
		String noticeBoard = "", qr = "";
		long noticeBoardTime, qrExpirationTime;
	}

	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<Long, Org> orgs = new LinkedHashMap<>();
	final Map<Long, Member> members = new LinkedHashMap<>();
	final Map<Long, Notice> notices = new LinkedHashMap<>();
	final Map<Long, Template> templates = new LinkedHashMap<>();
	final Map<Long, NoticeUser> noticeUsers = new LinkedHashMap<>();
	final List<Answer> answers = new ArrayList<>();
	final Map<Long, Reply> replies = new LinkedHashMap<>();
	final Map<Long, Group> groups = new LinkedHashMap<>();
	final Map<Long, UserReview> userReviews = new LinkedHashMap<>();
	final Map<Long, OrgReview> orgReviews = new LinkedHashMap<>();
	final Map<Long, DeptLink> deptLinks = new LinkedHashMap<>();
	final Map<String, ChatGroup> chatGroups = new LinkedHashMap<>();
	final Map<Long, List<String>> shieldedGroups = new LinkedHashMap<>();
	final Map<String, byte[]> files = new LinkedHashMap<>();
	final Map<String, String> smsCodes = new LinkedHashMap<>();
	final List<String> crashReports = new ArrayList<>();
	final Map<Long, JSONObject> industries = new LinkedHashMap<>();
	final Map<Long, JSONObject> brands = new LinkedHashMap<>();
	final Map<String, long[]> groupTokens = new LinkedHashMap<>(); // token -> {userId, expiry}
	final JSONObject ref;

	Store() {
		ref = loadRef();
		JSONArray ind = ref.getJSONArray("industries");
		if (ind != null) {
			for (int i = 0; i < ind.size(); i++) {
				JSONObject o = ind.getJSONObject(i);
				long id = nextId();
				JSONObject in = new JSONObject(true);
				in.put("id", id);
				in.put("industryName", o.getString("industryName"));
				in.put("userId", 0);
				industries.put(id, in);
				JSONArray bs = o.getJSONArray("brands");
				for (int j = 0; bs != null && j < bs.size(); j++) {
					long bid = nextId();
					JSONObject b = new JSONObject(true);
					b.put("id", bid);
					b.put("brandName", bs.getString(j));
					b.put("userId", 0);
					b.put("industryId", id);
					brands.put(bid, b);
				}
			}
		}
	}

	private static JSONObject loadRef() {
		try (InputStream in = Store.class.getResourceAsStream("refdata.json")) {
			if (in != null) {
				return JSON.parseObject(new String(AppServer.readAll(in), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("[appserver] refdata.json not found: no regions/metadata/industries");
		return new JSONObject();
	}

	// ---------------------------------------------------------------- look-ups

	/** A user by phone, uid, username or numeric id. */
	User findUser(String mark) {
		if (mark == null || mark.trim().isEmpty()) {
			return null;
		}
		String m = mark.trim();
		for (User u : users.values()) {
			if (m.equals(u.phone) || m.equals(u.uid)) {
				return u;
			}
		}
		for (User u : users.values()) {
			if (m.equals(String.valueOf(u.id))) {
				return u;
			}
		}
		for (User u : users.values()) {
			if (m.equals(u.username)) {
				return u;
			}
		}
		return null;
	}

	User user(long id) {
		return users.get(id);
	}

	Org org(long id) {
		return orgs.get(id);
	}

	List<Org> children(long parentId) {
		List<Org> out = new ArrayList<>();
		for (Org o : orgs.values()) {
			if (o.parentId == parentId && parentId != 0) {
				out.add(o);
			}
		}
		return out;
	}

	/** The org and everything below it. */
	List<Org> subtree(Org root) {
		List<Org> out = new ArrayList<>();
		out.add(root);
		for (int i = 0; i < out.size(); i++) {
			out.addAll(children(out.get(i).id));
		}
		return out;
	}

	/** The unit an org belongs to: itself for a unit or system, else the nearest unit above. */
	Org unitOf(Org o) {
		while (o != null && o.kind == 2) {
			o = org(o.parentId);
		}
		return o;
	}

	/** The system at the top of an org's tree (null if none). */
	Org systemOf(Org o) {
		while (o != null && o.kind != 0) {
			o = org(o.parentId);
		}
		return o;
	}

	int floor(Org o) {
		int f = 0;
		while (o != null && o.parentId != 0) {
			f++;
			o = org(o.parentId);
		}
		return f;
	}

	Member membership(long userId, long orgId) {
		for (Member m : members.values()) {
			if (m.userId == userId && m.orgId == orgId) {
				return m;
			}
		}
		return null;
	}

	List<Member> membersOf(long orgId) {
		List<Member> out = new ArrayList<>();
		for (Member m : members.values()) {
			if (m.orgId == orgId) {
				out.add(m);
			}
		}
		return out;
	}

	List<Member> membershipsOf(long userId) {
		List<Member> out = new ArrayList<>();
		for (Member m : members.values()) {
			if (m.userId == userId) {
				out.add(m);
			}
		}
		return out;
	}

	/** The user's role in an org: their own membership, else the highest one in an org above. */
	int authIn(long userId, Org o) {
		int best = 0;
		Org cur = o;
		while (cur != null) {
			Member m = membership(userId, cur.id);
			if (m != null && m.auth == 1) {
				return 1;
			}
			if (m != null && m.auth > best) {
				best = m.auth;
			}
			cur = org(cur.parentId);
		}
		return best;
	}

	boolean isMemberBelow(long userId, Org unit) {
		for (Org o : subtree(unit)) {
			if (membership(userId, o.id) != null) {
				return true;
			}
		}
		return false;
	}

	Member addMember(long userId, long orgId, int auth, int jobTitle, int leadershipPattern) {
		Member m = membership(userId, orgId);
		if (m != null) {
			return m;
		}
		m = new Member();
		m.id = nextId();
		m.userId = userId;
		m.orgId = orgId;
		m.auth = auth;
		m.jobTitle = jobTitle;
		m.leadershipPattern = leadershipPattern;
		User u = user(userId);
		m.username = u == null ? "" : u.username;
		members.put(m.id, m);
		return m;
	}

	void deleteOrg(Org o) {
		for (Org d : subtree(o)) {
			orgs.remove(d.id);
			members.values().removeIf(m -> m.orgId == d.id);
			userReviews.values().removeIf(r -> r.orgId == d.id);
			orgReviews.values().removeIf(r -> r.orgId == d.id || r.parentId == d.id);
			deptLinks.values().removeIf(l -> l.organId == d.id || l.superiorAboralDeptId == d.id || l.superiorOrganId == d.id);
		}
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + random.nextInt(9));
		while (sb.length() < n) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	String newOrgCode() {
		String c;
		do {
			c = digits(10);
		} while (orgByCode(c) != null);
		return c;
	}

	String newPassword() {
		String c;
		do {
			c = digits(12);
		} while (orgByPassword(c) != null);
		return c;
	}

	Org orgByCode(String code) {
		for (Org o : orgs.values()) {
			if (o.kind != 2 && code.equals(o.orgCode)) {
				return o;
			}
		}
		return null;
	}

	Org orgByPassword(String pwd) {
		for (Org o : orgs.values()) {
			if (!o.password.isEmpty() && pwd.equals(o.password)) {
				return o;
			}
		}
		return null;
	}

	Org newOrg(String name, long parentId, int kind, long ownerId) {
		Org o = new Org();
		o.id = nextId();
		o.name = name == null ? "" : name;
		o.parentId = parentId;
		o.kind = kind;
		o.ownerId = ownerId;
		o.createTime = System.currentTimeMillis();
		o.orgIndex = orgs.size();
		Org parent = org(parentId);
		if (kind == 2 && parent != null) {
			o.orgCode = parent.orgCode;
		} else {
			o.orgCode = newOrgCode();
			o.password = newPassword();
			o.pwdInvalidTime = System.currentTimeMillis() + 30 * DAY;
			o.qrExpirationTime = System.currentTimeMillis() + 30 * DAY;
		}
		o.qr = "";
		if (o.qrExpirationTime > 0) {
			// a unit's QR (type 1) carries its code, which getOrgIdByCode resolves
			o.qr = "qr/org" + o.id + ".png";
			files.put(o.qr, AccountHandlers.qrPicture("{\"type\":1,\"uniqueCode\":\"" + o.orgCode
					+ "\",\"expirationTime\":\"" + o.qrExpirationTime + "\"}"));
		}
		orgs.put(o.id, o);
		return o;
	}

	// ---------------------------------------------------------------- JSON shapes

	static String jobTitleStr(int t) {
		return t >= 0 && t < JOB_TITLES.length ? JOB_TITLES[t] : "";
	}

	JSONObject userJson(User u) {
		JSONObject o = new JSONObject(true);
		if (u == null) {
			return o;
		}
		o.put("id", u.id);
		o.put("uid", u.uid);
		o.put("username", u.username);
		o.put("phone", u.phone);
		o.put("email", u.email);
		o.put("status", u.status);
		o.put("category", u.category);
		o.put("avatar", u.avatar);
		o.put("qr", u.qr);
		o.put("qrExpirationTime", u.qrExpirationTime);
		o.put("officePhone", u.officePhone);
		o.put("phone1", "");
		o.put("phone2", "");
		o.put("remark", u.remark);
		o.put("jobPosition", u.jobPosition);
		o.put("jobTitle", u.jobTitle);
		o.put("jobTitleStr", jobTitleStr(u.jobTitle));
		o.put("sex", u.sex);
		o.put("city", u.city);
		o.put("birthday", u.birthday);
		o.put("role", u.role);
		return o;
	}

	JSONArray usersJson(List<User> list) {
		JSONArray a = new JSONArray();
		for (User u : list) {
			a.add(userJson(u));
		}
		return a;
	}

	/** Organization as the app's parsers read it; auth is the viewer's role (viewer 0 = none). */
	JSONObject orgJson(Org o, long viewerId, boolean withParent) {
		JSONObject j = new JSONObject(true);
		if (o == null) {
			return j;
		}
		j.put("id", o.id);
		j.put("name", o.name);
		j.put("shortName", o.shortName);
		j.put("visibility", o.visibility);
		j.put("qr", o.qr);
		j.put("qrExpirationTime", o.qrExpirationTime);
		j.put("password", o.password);
		j.put("pwdInvalidTime", String.valueOf(o.pwdInvalidTime));
		j.put("createTime", String.valueOf(o.createTime));
		j.put("secretType", o.secretType);
		j.put("auth", viewerId == 0 ? 0 : authIn(viewerId, o));
		j.put("hasChild", !children(o.id).isEmpty());
		j.put("orgCode", o.orgCode);
		j.put("orgIndex", o.orgIndex);
		j.put("floor", floor(o));
		j.put("parentId", o.parentId == 0 ? null : o.parentId);
		JSONObject owner = new JSONObject(true);
		owner.put("id", o.ownerId);
		j.put("user", owner);
		Org sys = systemOf(o);
		if (sys != null) {
			j.put("sysId", sys.id);
			j.put("sysName", sys.name);
			j.put("sysCode", sys.orgCode);
		}
		Org p = org(o.parentId);
		if (withParent && p != null) {
			j.put("parent", orgJson(p, viewerId, false));
		}
		return j;
	}

	JSONArray orgsJson(List<Org> list, long viewerId) {
		JSONArray a = new JSONArray();
		for (Org o : list) {
			a.add(orgJson(o, viewerId, true));
		}
		return a;
	}

	/** SysRoot: a unit with both camelCase and snake_case keys and its sub-units/departments. */
	JSONObject sysRootJson(Org o, long viewerId) {
		JSONObject j = orgJson(o, viewerId, false);
		Org p = org(o.parentId);
		Org sys = systemOf(o);
		j.put("pwdInvalidTime", o.pwdInvalidTime);
		j.put("parent_name", p == null ? "" : p.name);
		j.put("sys_id", sys == null ? null : sys.id);
		j.put("sys_name", sys == null ? "" : sys.name);
		j.put("sys_code", sys == null ? "" : sys.orgCode);
		j.put("user_id", o.ownerId);
		// Joining takes effect at once for a public unit; otherwise it is an application.
		j.put("isShow", o.secretType == 1 ? "0" : "1");
		j.put("isApply", viewerId != 0 && hasPendingReview(viewerId, o.id) ? "0" : "1");
		JSONArray subOrgan = new JSONArray();
		JSONArray subDept = new JSONArray();
		JSONArray subSys = new JSONArray();
		for (Org c : children(o.id)) {
			JSONObject cj = orgJson(c, viewerId, false);
			if (c.kind == 2) {
				subDept.add(cj);
			} else if (c.kind == 1) {
				subOrgan.add(cj);
			}
			if (o.kind == 0) {
				subSys.add(cj);
			}
		}
		j.put("subOrgan", subOrgan);
		j.put("subDept", subDept);
		j.put("subSys", subSys);
		return j;
	}

	boolean hasPendingReview(long userId, long orgId) {
		for (UserReview r : userReviews.values()) {
			if (r.userId == userId && r.orgId == orgId && r.status == 0 && r.recognisedAdmin == 0) {
				return true;
			}
		}
		return false;
	}

	JSONObject memberJson(Member m) {
		JSONObject j = new JSONObject(true);
		User u = user(m.userId);
		j.put("id", m.id);
		j.put("username", m.username == null || m.username.isEmpty() ? (u == null ? "" : u.username) : m.username);
		j.put("auth", m.auth);
		j.put("authStr", m.auth >= 0 && m.auth < AUTHS.length ? AUTHS[m.auth] : "");
		j.put("jobPosition", m.jobPosition);
		j.put("jobTitle", m.jobTitle);
		j.put("jobTitleStr", jobTitleStr(m.jobTitle));
		j.put("leadershipPattern", m.leadershipPattern);
		j.put("user", userJson(u));
		j.put("organization", orgJson(org(m.orgId), m.userId, false));
		return j;
	}

	JSONObject noticeJson(Notice n) {
		JSONObject j = new JSONObject(true);
		j.put("id", n.id);
		j.put("txtTitle", n.txtTitle);
		j.put("content", n.content);
		j.put("voiceTitle", n.voiceTitle);
		j.put("attachment", n.attachment);
		j.put("fixedRate", n.fixedRate);
		j.put("count", n.count);
		j.put("status", n.status);
		j.put("category", n.category);
		j.put("createTime", n.createTime);
		j.put("sendTime", n.sendTime);
		j.put("questionCount", n.questions.size());
		int main = 0, confirmed = 0, cc = 0, unconfirmed = 0;
		for (NoticeUser r : noticeUsers.values()) {
			if (r.noticeId != n.id || r.type != 0) {
				continue;
			}
			if (r.receiverType == 1) {
				cc++;
			} else if (r.receiverType == 0) {
				main++;
				if (r.status == 1) {
					confirmed++;
				} else {
					unconfirmed++;
				}
			}
		}
		j.put("noticePersons", main);
		j.put("confirmPersons", confirmed);
		j.put("doddleTotal", cc);
		j.put("noconfirmTotal", unconfirmed);
		int replies = 0;
		for (Reply r : this.replies.values()) {
			if (r.noticeId == n.id) {
				replies++;
			}
		}
		j.put("replyCount", replies);
		j.put("user", userJson(user(n.userId)));
		return j;
	}

	JSONObject noticeUserJson(NoticeUser r) {
		JSONObject j = new JSONObject(true);
		j.put("id", r.id);
		j.put("receiverType", r.receiverType);
		j.put("type", r.type);
		j.put("status", r.status);
		j.put("confirmTime", r.confirmTime);
		j.put("user", userJson(user(r.userId)));
		if (r.userByNoticeId != 0) {
			j.put("userByNotice", userJson(user(r.userByNoticeId)));
		}
		Notice n = notices.get(r.noticeId);
		j.put("notice", n == null ? new JSONObject() : noticeJson(n));
		return j;
	}

	JSONArray questionsJson(List<Question> qs) {
		JSONArray a = new JSONArray();
		for (Question q : qs) {
			JSONObject j = new JSONObject(true);
			j.put("id", q.id);
			j.put("category", q.category);
			j.put("title", q.title);
			JSONArray items = new JSONArray();
			for (int i = 0; i < q.items.size(); i++) {
				JSONObject it = new JSONObject(true);
				it.put("id", q.itemIds.get(i));
				it.put("content", q.items.get(i));
				items.add(it);
			}
			j.put("questionItems", items);
			a.add(j);
		}
		return a;
	}

	JSONObject groupJson(Group g) {
		JSONObject j = new JSONObject(true);
		j.put("id", g.id);
		j.put("groupName", g.groupName);
		j.put("createTime", g.createTime);
		j.put("user", userJson(user(g.ownerId)));
		return j;
	}

	/** The path of names from the unit down to the user's department there (for group members). */
	String orgPath(long userId) {
		for (Member m : membershipsOf(userId)) {
			Org o = org(m.orgId);
			StringBuilder sb = new StringBuilder();
			while (o != null && o.kind != 0) {
				sb.insert(0, sb.length() == 0 ? o.name : o.name + "/");
				o = org(o.parentId);
			}
			if (sb.length() > 0) {
				return sb.toString();
			}
		}
		return "";
	}

	JSONArray groupMembersJson(Group g) {
		JSONArray a = new JSONArray();
		for (long[] m : g.members) {
			User u = user(m[1]);
			if (u == null) {
				continue;
			}
			JSONObject j = new JSONObject(true);
			j.put("id", m[0]);
			j.put("path", orgPath(u.id));
			j.put("user", userJson(u));
			a.add(j);
		}
		return a;
	}
}
