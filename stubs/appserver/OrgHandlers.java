/*
 * Part of the stand-in application server: systems, units and internal departments, members,
 * join reviews, admin certification and counterpart (superior/subordinate) departments.
 */
package appserver;

import appserver.AppServer.Reply;
import appserver.Store.DeptLink;
import appserver.Store.Member;
import appserver.Store.Org;
import appserver.Store.OrgReview;
import appserver.Store.User;
import appserver.Store.UserReview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class OrgHandlers {

	private OrgHandlers() {
	}

	private static final String P = "/ens/contacts/organization/open/";
	private static final String A = "/ens/api/organization/";

	static void register(AppServer s) {
		s.route(P + "getTopOrgsByUser", OrgHandlers::topOrgsByUser);
		s.route(P + "getOrganizationById", OrgHandlers::organizationById);
		s.route(P + "getOrgIdByCode", OrgHandlers::orgIdByCode);
		s.route(P + "getorglist", OrgHandlers::orgList);
		s.route(P + "getsenderOrgList", OrgHandlers::senderOrgList);
		s.route(P + "jsonlist", OrgHandlers::jsonList);
		s.route(P + "jsonmemberlist", OrgHandlers::memberList);
		s.route(P + "joinOrg", OrgHandlers::joinOrg);
		s.route(P + "orgJoinOrg", OrgHandlers::orgJoinOrg);
		s.route(P + "deleteOrg", OrgHandlers::deleteOrg);
		s.route(P + "addOrg", OrgHandlers::addOrg);
		s.route(P + "updateOrg", OrgHandlers::updateOrg);
		s.route(P + "updateOrgPwd", OrgHandlers::updateOrgPwd);
		s.route(P + "validPassword", OrgHandlers::validPassword);
		s.route(P + "initOrg", OrgHandlers::initOrg);
		s.route(P + "jsonedit", OrgHandlers::jsonEdit);
		s.route(P + "userOrgDelete", OrgHandlers::userOrgDelete);
		s.route(P + "updateUserOrgs", OrgHandlers::updateUserOrgs);
		s.route(P + "mergerOrg", OrgHandlers::mergeOrg);
		s.route(P + "isHasReviewMsg", OrgHandlers::hasReviewMsg);
		s.route(P + "getOrgReviewlist", OrgHandlers::orgReviewList);
		s.route(P + "getUserOrgReviewlist", OrgHandlers::userOrgReviewList);
		s.route(P + "verifyOrg", OrgHandlers::verifyOrg);
		s.route(P + "orgReviewDelete", OrgHandlers::orgReviewDelete);
		s.route(P + "verifyOrgMember", OrgHandlers::verifyOrgMember);
		s.route(P + "userOrgReviewDelete", OrgHandlers::userOrgReviewDelete);

		s.route("/ens/api/contacts/homepage", OrgHandlers::homepage);
		s.route("/ens/api/contacts/queryOrganUser", OrgHandlers::queryOrganUser);
		s.route("/ens/api/contacts/getSubMasters", OrgHandlers::subMasters);
		s.route("/ens/api/system/createSystemOrgan", OrgHandlers::createSystemOrgan);
		s.route(A + "disbandOrgan", OrgHandlers::disbandOrgan);
		s.route(A + "join", OrgHandlers::apiJoin);
		s.route(A + "joinOrgan", OrgHandlers::apiJoin);
		s.route(A + "queryOrganByCode", r -> byCode(r, false));
		s.route(A + "findOrganByCode", r -> byCode(r, true));
		s.route(A + "getOrganById", OrgHandlers::organById);
		s.route(A + "updateOrganPassword", OrgHandlers::updateOrganPassword);
		s.route(A + "transferAdmin", OrgHandlers::transferAdmin);
		s.route(A + "getSuperiorOrganById", OrgHandlers::superiorOrgan);
		s.route(A + "getSubordinateOrganById", OrgHandlers::subordinateOrgans);
		s.route(A + "saveSuperiorAboralDept", r -> saveLinks(r, true));
		s.route(A + "saveSubordinateAboralDept", r -> saveLinks(r, false));
		s.route(A + "querySuperiorAboralDept", OrgHandlers::querySuperior);
		s.route(A + "queryAuditingSuperiorAboralDept", OrgHandlers::queryAuditing);
		s.route(A + "auditSuperiorAboralDept", OrgHandlers::audit);
		s.route(A + "querySubordinateAboralDept", OrgHandlers::querySubordinate);
		s.route(A + "querySubAboralDeptAndContacts", OrgHandlers::querySubordinateWithContacts);
		s.route(A + "superDept", OrgHandlers::superDept);
		s.route(A + "siblings", OrgHandlers::siblings);
		s.route("/ens/api/recognised/v3/apply", OrgHandlers::applyAuth);
		s.route("/ens/api/recognised/v3/query", OrgHandlers::authStatus);
		s.route("/ens/api/recognised/v3/review", OrgHandlers::reviewAuth);
	}

	// ---------------------------------------------------------------- helpers

	private static List<Org> unitsOf(Store st, long userId) {
		List<Org> out = new ArrayList<>();
		for (Member m : st.membershipsOf(userId)) {
			Org u = st.unitOf(st.org(m.orgId));
			if (u != null && u.kind == 1 && !out.contains(u)) {
				out.add(u);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- plain paths

	static Reply topOrgsByUser(Req r) {
		Store st = r.store;
		long userId = r.num("userId");
		List<Org> out = new ArrayList<>();
		if (r.has("organizationId")) {
			Org unit = st.org(r.num("organizationId"));
			for (Member m : st.membershipsOf(userId)) {
				Org o = st.org(m.orgId);
				if (o != null && unit != null && o.kind == 2 && st.unitOf(o) == unit) {
					out.add(o);
				}
			}
		} else {
			out = unitsOf(st, userId);
		}
		return Reply.json(st.orgsJson(out, userId));
	}

	static Reply organizationById(Req r) {
		Org o = r.store.org(r.num("organizationId"));
		return o == null ? Reply.text("") : Reply.json(r.store.orgJson(o, r.num("userId"), true));
	}

	static Reply orgIdByCode(Req r) {
		Org o = r.store.orgByCode(r.str("orgCode"));
		return Reply.text(o == null ? "" : String.valueOf(o.id));
	}

	static Reply orgList(Req r) {
		Store st = r.store;
		long userId = r.num("userId");
		List<Org> out = new ArrayList<>();
		for (Org c : st.children(r.num("parentId"))) {
			// visibility 1/3: hidden from superiors, unless the viewer manages the parent or is inside
			if (!"1".equals(r.str("adminAuth")) && (c.visibility == 1 || c.visibility == 3)
					&& st.authIn(userId, c) != 1 && !st.isMemberBelow(userId, c)) {
				continue;
			}
			out.add(c);
		}
		return Reply.json(st.orgsJson(out, userId));
	}

	static Reply senderOrgList(Req r) {
		Store st = r.store;
		long userId = r.num("userId");
		List<Org> out = new ArrayList<>();
		for (Org u : unitsOf(st, userId)) {
			int auth = 0;
			for (Org o : st.subtree(u)) {
				Member m = st.membership(userId, o.id);
				if (m != null && m.auth > auth) {
					auth = m.auth;
				}
			}
			if (auth == 1 || auth == 2) {
				out.add(u);
			}
		}
		return Reply.json(st.orgsJson(out, userId));
	}

	/** GET pageNum,userId → {"rows":[my units]}; a search (filters, or any POST) → bare array. */
	static Reply jsonList(Req r) {
		Store st = r.store;
		long userId = r.num("userId");
		if (!r.params.containsKey("pageNum") && (r.params.containsKey("filters") || "POST".equalsIgnoreCase(r.method))) {
			List<Org> hits = new ArrayList<>();
			for (Org o : st.orgs.values()) {
				if (o.kind == 2) {
					continue;
				}
				boolean ok = Filters.matches(r.str("filters"), f -> {
					switch (f) {
						case "name":
							return o.name;
						case "orgCode":
							return o.orgCode;
						case "password":
							return o.password;
						case "secretType":
							return String.valueOf(o.secretType);
						default:
							return null;
					}
				});
				if (ok) {
					hits.add(o);
				}
			}
			return Reply.json(st.orgsJson(hits, userId));
		}
		List<Org> mine = unitsOf(st, userId);
		List<Org> page = r.page(mine, 10, true);
		if (page == null) {
			return Reply.text("");
		}
		JSONObject o = new JSONObject(true);
		o.put("total", mine.size());
		o.put("rows", st.orgsJson(page, userId));
		return Reply.json(o);
	}

	static Reply memberList(Req r) {
		Store st = r.store;
		List<Member> hits = new ArrayList<>();
		for (long orgId : r.ids("organizationIds")) {
			for (Member m : st.membersOf(orgId)) {
				User u = st.user(m.userId);
				if (u != null && Filters.matches(r.str("filters"),
						f -> "username".equals(f) ? (m.username.isEmpty() ? u.username : m.username) : null)) {
					hits.add(m);
				}
			}
		}
		List<Member> page = "0".equals(r.str("isPaged")) ? hits : r.page(hits, 20, false);
		if (page == null) {
			return Reply.text("");
		}
		JSONArray a = new JSONArray();
		for (Member m : page) {
			a.add(st.memberJson(m));
		}
		JSONObject o = new JSONObject(true);
		o.put("total", hits.size());
		o.put("rows", a);
		return Reply.json(o);
	}

	/** joinType 0 password, 2 public/admin, 3 QR: member at once; 1 unit code: a pending review. */
	static Reply joinOrg(Req r) {
		Store st = r.store;
		Org o = st.org(r.num("orgPartId"));
		User u = st.user(r.num("userId"));
		if (o == null) {
			return Reply.text("304");
		}
		if (u == null) {
			return Reply.text("101");
		}
		if (st.membership(u.id, o.id) != null) {
			return Reply.text("316");
		}
		int joinType = r.integer("joinType", 2);
		if (joinType == 0 && o.pwdInvalidTime != 0 && o.pwdInvalidTime < System.currentTimeMillis()) {
			return Reply.text("307");
		}
		if (joinType == 1) {
			if (st.hasPendingReview(u.id, o.id)) {
				return Reply.text("336");
			}
			newUserReview(st, u.id, o.id, 0, 0, 0);
			return Reply.ok();
		}
		st.addMember(u.id, o.id, 0, 0, 0);
		return Reply.ok();
	}

	private static UserReview newUserReview(Store st, long userId, long orgId, int jobTitle, int leadershipPattern, int admin) {
		UserReview rv = new UserReview();
		rv.id = st.nextId();
		rv.userId = userId;
		rv.orgId = orgId;
		rv.jobTitle = jobTitle;
		rv.leadershipPattern = leadershipPattern;
		rv.recognisedAdmin = admin;
		rv.createTime = System.currentTimeMillis();
		st.userReviews.put(rv.id, rv);
		return rv;
	}

	/** Change the superior unit: at once for joinType 0/3, else a pending org review. */
	static Reply orgJoinOrg(Req r) {
		Store st = r.store;
		Org o = st.org(r.num("organizationId"));
		Org p = st.org(r.num("parentId"));
		if (o == null || p == null) {
			return Reply.text("304");
		}
		if (o.id == p.id) {
			return Reply.text("319");
		}
		if (st.subtree(o).contains(p)) {
			return Reply.text("322");
		}
		for (OrgReview rv : st.orgReviews.values()) {
			if (rv.status == 0 && rv.orgId == o.id) {
				return Reply.text("332");
			}
			if (rv.status == 0 && rv.orgId == p.id) {
				return Reply.text("333");
			}
		}
		int joinType = r.integer("joinType", 1);
		if (joinType == 0 || joinType == 3) {
			o.parentId = p.id;
			return Reply.ok();
		}
		OrgReview rv = new OrgReview();
		rv.id = st.nextId();
		rv.orgId = o.id;
		rv.parentId = p.id;
		rv.userId = r.num("userId");
		rv.createTime = System.currentTimeMillis();
		st.orgReviews.put(rv.id, rv);
		return Reply.ok();
	}

	static Reply deleteOrg(Req r) {
		Org o = r.store.org(r.num("organizationId"));
		if (o == null) {
			return Reply.text("315");
		}
		r.store.deleteOrg(o);
		return Reply.ok();
	}

	/** With parentId: an internal department (parent's orgCode); without: a unit, creator admin. */
	static Reply addOrg(Req r) {
		Store st = r.store;
		User u = st.user(r.num("userId"));
		if (u == null || r.str("name").isEmpty()) {
			return Reply.text("301");
		}
		Org parent = r.has("parentId") ? st.org(r.num("parentId")) : null;
		if (r.has("parentId") && parent == null) {
			return Reply.text("304");
		}
		Org o = st.newOrg(r.str("name"), parent == null ? 0 : parent.id, parent == null ? 1 : 2, u.id);
		o.visibility = r.integer("visibility", 0);
		o.shortName = r.str("shortName");
		o.secretType = r.integer("secretType", 0);
		if (parent == null) {
			st.addMember(u.id, o.id, 1, 0, 0);
		}
		return Reply.ok();
	}

	static Reply updateOrg(Req r) {
		Store st = r.store;
		Org o = st.org(r.has("id") ? r.num("id") : r.num(""));
		if (o == null) {
			return Reply.text("305");
		}
		if (r.params.containsKey("name")) {
			if (r.str("name").isEmpty() || r.str("name").length() > 40) {
				return Reply.text("305");
			}
			o.name = r.str("name");
		}
		if (r.params.containsKey("shortName")) {
			o.shortName = r.str("shortName");
		}
		if (r.has("visibility")) {
			o.visibility = r.integer("visibility", 0);
		}
		if (r.has("secretType")) {
			o.secretType = r.integer("secretType", 0);
		}
		if (r.has("appInvalidTime")) {
			o.pwdInvalidTime = Req.parseTime(r.str("appInvalidTime"));
		}
		return Reply.ok();
	}

	static Reply updateOrgPwd(Req r) {
		Store st = r.store;
		Org o = st.org(r.num("id"));
		if (o == null) {
			return Reply.text("335");
		}
		o.password = st.newPassword();
		long t = r.has("appInvalidTime") ? Req.parseTime(r.str("appInvalidTime")) : 0;
		o.pwdInvalidTime = t > 0 ? t : System.currentTimeMillis() + 30 * Store.DAY;
		o.qrExpirationTime = o.pwdInvalidTime;
		return Reply.ok();
	}

	/** type 0: 12-digit join password (not expired); 1: 10-digit unit code. */
	static Reply validPassword(Req r) {
		Store st = r.store;
		String pwd = r.str("password");
		Org o = "1".equals(r.str("type")) ? st.orgByCode(pwd) : st.orgByPassword(pwd);
		JSONObject j = new JSONObject(true);
		if (o == null) {
			j.put("status", "302");
			j.put("message", "");
		} else if (!"1".equals(r.str("type")) && o.pwdInvalidTime != 0 && o.pwdInvalidTime < System.currentTimeMillis()) {
			j.put("status", "307");
			j.put("message", "");
		} else {
			j.put("status", "200");
			j.put("message", String.valueOf(o.id));
		}
		return Reply.json(j);
	}

	/** Binds the user as admin of the unit with that code, if it has no admin yet. */
	static Reply initOrg(Req r) {
		Store st = r.store;
		Org o = st.orgByCode(r.str("initCode"));
		if (o == null || st.user(r.num("userId")) == null) {
			return Reply.text("311");
		}
		for (Member m : st.membersOf(o.id)) {
			if (m.auth == 1) {
				return Reply.text("312");
			}
		}
		st.addMember(r.num("userId"), o.id, 1, 0, 0).auth = 1;
		return Reply.ok();
	}

	static Reply jsonEdit(Req r) {
		Store st = r.store;
		Member m = st.members.get(r.num("id"));
		if (m == null) {
			return Reply.text("309");
		}
		if (r.has("auth")) {
			int auth = r.integer("auth", m.auth);
			if (auth != m.auth && m.userId == r.num("userId")) {
				return Reply.text("324");
			}
			if (m.auth == 1 && auth == 2) {
				return Reply.text("323");
			}
			m.auth = auth;
		}
		if (r.has("jobTitle")) {
			m.jobTitle = r.integer("jobTitle", m.jobTitle);
		}
		if (r.params.containsKey("jobPosition")) {
			m.jobPosition = r.str("jobPosition");
		}
		if (r.has("leadershipPattern")) {
			m.leadershipPattern = r.integer("leadershipPattern", 0);
		}
		if (r.has("username")) {
			m.username = r.str("username");
		}
		User u = st.user(m.userId);
		if (u != null && r.params.containsKey("officePhone")) {
			u.officePhone = r.str("officePhone");
		}
		return Reply.ok();
	}

	static Reply userOrgDelete(Req r) {
		boolean any = false;
		for (long id : r.ids("ids")) {
			any |= r.store.members.remove(id) != null;
		}
		return any ? Reply.ok() : Reply.text("314");
	}

	/** Replaces the user's department memberships under the unit. */
	static Reply updateUserOrgs(Req r) {
		Store st = r.store;
		Org unit = st.org(r.num("organizationId"));
		long userId = r.num("userId");
		if (unit == null) {
			return Reply.text("304");
		}
		if (st.user(userId) == null) {
			return Reply.text("101");
		}
		List<Org> under = st.subtree(unit);
		st.members.values().removeIf(m -> m.userId == userId && st.org(m.orgId) != null
				&& st.org(m.orgId).kind == 2 && under.contains(st.org(m.orgId)));
		for (long id : r.ids("orgIds")) {
			Org o = st.org(id);
			if (o != null && under.contains(o)) {
				st.addMember(userId, id, 0, 0, 0);
			}
		}
		return Reply.ok();
	}

	/** mergerOrgId's members and children move into id, which takes newName and parentId. */
	static Reply mergeOrg(Req r) {
		Store st = r.store;
		Org into = st.org(r.num("id"));
		Org from = st.org(r.num("mergerOrgId"));
		if (into == null || from == null || into == from) {
			return Reply.text("305");
		}
		for (Org c : st.children(from.id)) {
			c.parentId = into.id;
		}
		for (Member m : new ArrayList<>(st.membersOf(from.id))) {
			if (st.membership(m.userId, into.id) == null) {
				m.orgId = into.id;
			} else {
				st.members.remove(m.id);
			}
		}
		st.orgs.remove(from.id);
		if (r.has("newName")) {
			into.name = r.str("newName");
		}
		Org p = st.org(r.num("parentId"));
		if (p != null && !st.subtree(into).contains(p)) {
			into.parentId = p.id;
		}
		if (r.has("quanxian")) {
			into.visibility = r.integer("quanxian", into.visibility);
		}
		return Reply.ok();
	}

	private static boolean adminOf(Store st, long userId, Org o) {
		return o != null && st.authIn(userId, o) == 1;
	}

	static Reply hasReviewMsg(Req r) {
		Store st = r.store;
		long userId = r.num("userId");
		for (UserReview rv : st.userReviews.values()) {
			if ((rv.status == 0 && adminOf(st, userId, st.org(rv.orgId))) || (rv.status == 2 && rv.userId == userId)) {
				return Reply.ok();
			}
		}
		for (OrgReview rv : st.orgReviews.values()) {
			if ((rv.status == 0 && adminOf(st, userId, st.org(rv.parentId))) || (rv.status == 2 && rv.userId == userId)) {
				return Reply.ok();
			}
		}
		return Reply.text("0");
	}

	static Reply orgReviewList(Req r) {
		Store st = r.store;
		long userId = r.num("userId");
		JSONArray a = new JSONArray();
		for (OrgReview rv : st.orgReviews.values()) {
			if (rv.userId == userId || adminOf(st, userId, st.org(rv.parentId)) || adminOf(st, userId, st.org(rv.orgId))) {
				JSONObject j = new JSONObject(true);
				j.put("id", rv.id);
				j.put("status", rv.status);
				j.put("createTime", rv.createTime);
				j.put("user", st.userJson(st.user(rv.userId)));
				j.put("organization", st.orgJson(st.org(rv.orgId), userId, false));
				j.put("parent", st.orgJson(st.org(rv.parentId), userId, false));
				a.add(j);
			}
		}
		return a.isEmpty() ? Reply.text("") : Reply.json(a);
	}

	private static JSONObject userReviewJson(Store st, UserReview rv, long viewerId) {
		JSONObject j = new JSONObject(true);
		Org o = st.org(rv.orgId);
		User u = st.user(rv.userId);
		j.put("id", rv.id);
		j.put("status", rv.status);
		j.put("createTime", rv.createTime);
		j.put("recognisedAdmin", rv.recognisedAdmin);
		j.put("name", rv.name);
		j.put("telephone", rv.telephone);
		j.put("mobilePhone", rv.mobilePhone);
		j.put("organId", rv.orgId);
		j.put("organName", o == null ? "" : o.name);
		j.put("auth", o == null ? 0 : st.authIn(rv.userId, o));
		// "1": the viewer may decide it; otherwise (the applicant) its state, which opens his status screen
		j.put("isApprove", viewerId != rv.userId && adminOf(st, viewerId, o) ? "1" : String.valueOf(rv.status));
		j.put("jobTitle", rv.jobTitle);
		j.put("userName", u == null ? "" : u.username);
		j.put("user", st.userJson(u));
		j.put("organization", st.orgJson(o, viewerId, false));
		JSONObject parent = st.orgJson(o, viewerId, false);
		StringBuilder path = new StringBuilder();
		for (Org c = o; c != null; c = st.org(c.parentId)) {
			path.insert(0, path.length() == 0 ? c.name : c.name + ",");
		}
		parent.put("subName", path.toString());
		j.put("parent", parent);
		// The unit's current managers (shown when isShow is "0").
		List<User> admins = new ArrayList<>();
		if (o != null) {
			for (Member m : st.membersOf(o.id)) {
				if (m.auth == 1 && m.userId != rv.userId && st.user(m.userId) != null) {
					admins.add(st.user(m.userId));
				}
			}
		}
		j.put("isShow", admins.isEmpty() ? "1" : "0");
		for (int i = 0; i < 2; i++) {
			User a = i < admins.size() ? admins.get(i) : null;
			j.put("userName" + (i + 1), a == null ? "" : a.username);
			j.put("userPhone" + (i + 1), a == null ? "" : a.phone);
			j.put("userId" + (i + 1), a == null ? null : a.id);
		}
		return j;
	}

	static Reply userOrgReviewList(Req r) {
		Store st = r.store;
		long userId = r.num("userId");
		JSONArray a = new JSONArray();
		for (UserReview rv : st.userReviews.values()) {
			if (rv.userId == userId || adminOf(st, userId, st.org(rv.orgId))) {
				a.add(userReviewJson(st, rv, userId));
			}
		}
		return a.isEmpty() ? Reply.text("") : Reply.json(a);
	}

	/** status 0 approves (stored 1), 1 rejects (stored 2). */
	static Reply verifyOrg(Req r) {
		Store st = r.store;
		OrgReview rv = st.orgReviews.get(r.num("orgReviewId"));
		if (rv == null) {
			return Reply.text("327");
		}
		if (rv.status != 0) {
			return Reply.text("329");
		}
		if ("0".equals(r.str("status"))) {
			Org o = st.org(rv.orgId);
			if (o == null || st.org(rv.parentId) == null) {
				return Reply.text("327");
			}
			rv.status = 1;
			o.parentId = rv.parentId;
		} else {
			rv.status = 2;
		}
		return Reply.ok();
	}

	static Reply orgReviewDelete(Req r) {
		boolean any = false;
		for (long id : r.ids("orgReviewIds")) {
			any |= r.store.orgReviews.remove(id) != null;
		}
		return any ? Reply.ok() : Reply.text("331");
	}

	static Reply verifyOrgMember(Req r) {
		Store st = r.store;
		boolean approve = "0".equals(r.str("status"));
		if (r.has("userOrganizationId") && !r.has("userOrgReviewId")) {
			Member m = st.members.get(r.num("userOrganizationId"));
			if (m == null) {
				return Reply.text("328");
			}
			if (!approve) {
				st.members.remove(m.id);
			}
			return Reply.ok();
		}
		UserReview rv = st.userReviews.get(r.num("userOrgReviewId"));
		if (rv == null) {
			return Reply.text("328");
		}
		if (rv.status != 0) {
			return Reply.text("326");
		}
		decide(st, rv, approve);
		return Reply.ok();
	}

	private static void decide(Store st, UserReview rv, boolean approve) {
		rv.status = approve ? 1 : 2;
		if (approve && st.org(rv.orgId) != null) {
			Member m = st.addMember(rv.userId, rv.orgId, 0, rv.jobTitle, rv.leadershipPattern);
			if (rv.recognisedAdmin == 1) {
				m.auth = 1;
			}
		}
	}

	static Reply userOrgReviewDelete(Req r) {
		boolean any = false;
		for (long id : r.ids("userOrgReviewIds")) {
			any |= r.store.userReviews.remove(id) != null;
		}
		return any ? Reply.ok() : Reply.text("330");
	}

	// ---------------------------------------------------------------- signed paths

	/** One entry per unit of the user: system, parent unit, unit, auth and departments. */
	static Reply homepage(Req r) {
		Store st = r.store;
		long userId = r.pnum("userId");
		JSONArray out = new JSONArray();
		for (Org unit : unitsOf(st, userId)) {
			JSONObject j = new JSONObject(true);
			Org sys = st.systemOf(unit);
			if (sys == null) {
				// a unit outside any system: the top of its tree stands for the system
				sys = unit;
				while (st.org(sys.parentId) != null) {
					sys = st.org(sys.parentId);
				}
			}
			Org parent = st.org(unit.parentId);
			j.put("id", unit.id);
			j.put("sysId", sys.id);
			j.put("sysCode", sys.orgCode);
			j.put("sysName", sys.name);
			if (parent != null && parent.kind != 0) {
				Org pu = st.unitOf(parent);
				j.put("parentId", pu.id);
				j.put("parentOrgCode", pu.orgCode);
				j.put("parentNmae", pu.name);
			} else {
				j.put("parentNmae", "");
			}
			j.put("orgId", unit.id);
			j.put("orgCode", unit.orgCode);
			j.put("orgName", unit.name);
			j.put("name", unit.name);
			j.put("auth", st.authIn(userId, unit));
			j.put("isShowAboralDept", "0");
			j.put("isShowNoticeGroup", "0");
			JSONArray depts = new JSONArray();
			for (Member m : st.membershipsOf(userId)) {
				Org d = st.org(m.orgId);
				if (d == null || d.kind != 2 || st.unitOf(d) != unit) {
					continue;
				}
				List<Org> path = new ArrayList<>();
				for (Org c = d; c != null && c != unit; c = st.org(c.parentId)) {
					path.add(0, c);
				}
				StringBuilder ids = new StringBuilder(), names = new StringBuilder();
				for (Org c : path) {
					ids.append(ids.length() == 0 ? "" : ",").append(c.id);
					names.append(names.length() == 0 ? "" : ",").append(c.name);
				}
				JSONObject dj = new JSONObject(true);
				dj.put("ids", ids.toString());
				dj.put("names", names.toString());
				dj.put("pid", d.parentId);
				dj.put("auth", String.valueOf(st.authIn(userId, d)));
				depts.add(dj);
			}
			j.put("subDept", depts);
			out.add(j);
		}
		return Reply.secure(out);
	}

	static Reply queryOrganUser(Req r) {
		Store st = r.store;
		Org o = st.org(r.pnum("organId"));
		if (o == null) {
			return Reply.secureFail("1", "单位不存在");
		}
		String kw = r.p("keyword");
		JSONArray a = new JSONArray();
		for (Org d : st.subtree(o)) {
			for (Member m : st.membersOf(d.id)) {
				User u = st.user(m.userId);
				String name = m.username.isEmpty() ? (u == null ? "" : u.username) : m.username;
				if (u != null && (kw.isEmpty() || name.contains(kw) || u.phone.contains(kw))) {
					a.add(st.memberJson(m));
				}
			}
		}
		return Reply.secure(a);
	}

	/** The managers (admins) of the units below the user's units. */
	static Reply subMasters(Req r) {
		Store st = r.store;
		List<Org> roots = new ArrayList<>();
		if (r.pnum("organId") != 0 && st.org(r.pnum("organId")) != null) {
			roots.add(st.org(r.pnum("organId")));
		} else {
			roots.addAll(unitsOf(st, r.pnum("userId")));
		}
		JSONArray a = new JSONArray();
		for (Org root : roots) {
			for (Org o : st.subtree(root)) {
				if (o == root || o.kind != 1) {
					continue;
				}
				for (Member m : st.membersOf(o.id)) {
					if (m.auth == 1) {
						a.add(st.memberJson(m));
					}
				}
			}
		}
		return Reply.secure(a);
	}

	/** Key "" non-empty: a unit under parentId (a system or a unit), else a new system (that name) with the unit; key "" empty: a department under parentId. */
	static Reply createSystemOrgan(Req r) {
		Store st = r.store;
		User u = st.user(r.pnum("userId"));
		if (u == null || r.p("name").isEmpty()) {
			return Reply.secureFail("1", "");
		}
		String sysName = r.p("");
		Org parent = st.org(r.pnum("parentId"));
		if (sysName.isEmpty()) {
			if (parent == null) {
				return Reply.secureFail("1", "");
			}
			Org d = st.newOrg(r.p("name"), parent.id, 2, u.id);
			d.shortName = r.p("shortName");
			d.secretType = (int) r.pnum("secretType");
			JSONObject j = new JSONObject(true);
			j.put("id", d.id);
			j.put("name", d.name);
			return Reply.secure(j);
		}
		Org sys = parent != null && parent.kind != 2 ? parent : null;
		if (sys == null) {
			sys = st.newOrg(sysName, 0, 0, u.id);
			sys.shortName = r.p("sysShortName");
			st.addMember(u.id, sys.id, 1, 0, 0);
		}
		Org unit = st.newOrg(r.p("name"), sys.id, 1, u.id);
		unit.shortName = r.p("shortName");
		unit.secretType = (int) r.pnum("secretType");
		st.addMember(u.id, unit.id, 1, 0, 0);
		return Reply.secure(st.sysRootJson(unit, u.id));
	}

	static Reply disbandOrgan(Req r) {
		Org o = r.store.org(r.pnum("organId"));
		if (o == null) {
			return Reply.secureFail("315", "删除单位失败");
		}
		r.store.deleteOrg(o);
		return Reply.secure(null);
	}

	/** join / joinOrgan: joinType 2 joins at once, otherwise an application to review. */
	static Reply apiJoin(Req r) {
		Store st = r.store;
		Org o = st.org(r.pnum("orgPartId"));
		User u = st.user(r.pnum("userId"));
		if (o == null) {
			return Reply.secureFail("304", "单位不存在");
		}
		if (u == null) {
			return Reply.secureFail("101", "用户不存在");
		}
		if (st.membership(u.id, o.id) != null) {
			return Reply.secureFail("316", "您已经加入了该单位，不能重新加入！");
		}
		int jobTitle = (int) Req.parseLong(r.p("jobTitle"), 0);
		jobTitle = Math.max(0, jobTitle);
		int pattern = (int) r.pnum("leadershipPattern");
		int joinType = (int) Req.parseLong(r.p("joinType"), 2);
		if (joinType == 2 || joinType == 0) {
			st.addMember(u.id, o.id, 0, jobTitle, pattern);
			return Reply.secure(null);
		}
		if (st.hasPendingReview(u.id, o.id)) {
			return Reply.secureFail("336", "您已经申请加入该单位");
		}
		newUserReview(st, u.id, o.id, jobTitle, pattern, 0);
		return Reply.secure(null);
	}

	/** A 10-digit unit/system code or a 12-digit join password. */
	static Reply byCode(Req r, boolean withUser) {
		Store st = r.store;
		String code = r.p("code");
		Org o = st.orgByCode(code);
		if (o == null) {
			o = st.orgByPassword(code);
		}
		if (o == null) {
			return Reply.secureFail("1", "没有数据");
		}
		return Reply.secure(st.sysRootJson(o, withUser ? r.pnum("userId") : 0));
	}

	static Reply organById(Req r) {
		Org o = r.store.org(r.pnum("organId"));
		if (o == null) {
			return Reply.secureFail("304", "单位不存在");
		}
		return Reply.secure(r.store.sysRootJson(o, r.pnum("userId")));
	}

	static Reply updateOrganPassword(Req r) {
		Store st = r.store;
		Org o = st.org(r.pnum("organId"));
		if (o == null) {
			return Reply.secureFail("335", "更新单位口令失败");
		}
		o.password = st.newPassword();
		o.pwdInvalidTime = System.currentTimeMillis() + 30 * Store.DAY;
		JSONObject j = new JSONObject(true);
		j.put("password", o.password);
		j.put("pwdInvalidTime", String.valueOf(o.pwdInvalidTime));
		return Reply.secure(j);
	}

	/** The admin role moves from userId to transferUserId. */
	static Reply transferAdmin(Req r) {
		Store st = r.store;
		Org o = st.org(r.pnum("organId"));
		long from = r.pnum("userId");
		User to = st.user(r.pnum("transferUserId"));
		if (o == null || to == null) {
			return Reply.secureFail("1", "单位或成员不存在");
		}
		if (st.authIn(from, o) != 1) {
			return Reply.secureFail("1", "您不是该单位的管理员");
		}
		Member mine = st.membership(from, o.id);
		if (mine != null) {
			mine.auth = 0;
		}
		st.addMember(to.id, o.id, 1, 0, 0).auth = 1;
		return Reply.secure(null);
	}

	private static JSONObject unitWithDepts(Store st, Org unit) {
		JSONObject j = new JSONObject(true);
		j.put("id", unit.id);
		j.put("name", unit.name);
		JSONArray depts = new JSONArray();
		for (Org d : deptsOf(st, unit)) {
			JSONObject dj = new JSONObject(true);
			dj.put("id", d.id);
			dj.put("name", d.name);
			depts.add(dj);
		}
		j.put("subDept", depts);
		return j;
	}

	static Reply superiorOrgan(Req r) {
		Store st = r.store;
		Org unit = st.unitOf(st.org(r.pnum("organId")));
		Org sup = unit == null ? null : st.unitOf(st.org(unit.parentId));
		if (sup == null || sup.kind == 0) {
			return Reply.secureFail("1", "没有上级单位");
		}
		return Reply.secure(unitWithDepts(st, sup));
	}

	static Reply subordinateOrgans(Req r) {
		Store st = r.store;
		Org unit = st.unitOf(st.org(r.pnum("organId")));
		if (unit == null) {
			return Reply.secureFail("304", "单位不存在");
		}
		JSONArray a = new JSONArray();
		for (Org o : st.subtree(unit)) {
			if (o.kind == 1 && o != unit && st.unitOf(st.org(o.parentId)) == unit) {
				a.add(unitWithDepts(st, o));
			}
		}
		return Reply.secure(a);
	}

	/** Superior links wait for the superior's audit; subordinate links take effect at once. */
	static Reply saveLinks(Req r, boolean superior) {
		Store st = r.store;
		JSONArray items;
		try {
			Object data = r.payload().get("data");
			items = data instanceof JSONArray ? (JSONArray) data : JSON.parseArray(String.valueOf(data));
		} catch (Exception e) {
			return Reply.secureFail("1", "数据格式错误");
		}
		if (items == null || items.isEmpty()) {
			return Reply.secureFail("2", "字段不完整");
		}
		for (int i = 0; i < items.size(); i++) {
			JSONObject it = items.getJSONObject(i);
			DeptLink l = new DeptLink();
			l.id = st.nextId();
			l.superior = superior;
			l.createTime = System.currentTimeMillis();
			l.organId = Req.parseLong(it.getString("organId"), 0);
			l.organName = str(it, "organName");
			if (superior) {
				l.userId = Req.parseLong(it.getString("userId"), 0);
				l.superiorOrganId = Req.parseLong(it.getString("superiorOrganId"), 0);
				l.superiorOrganName = str(it, "superiorOrganName");
				l.superiorAboralDeptId = Req.parseLong(it.getString("superiorAboralDeptId"), 0);
				l.superiorAboralDeptName = str(it, "superiorAboralDeptName");
				l.status = 0;
			} else {
				l.superiorOrganId = Req.parseLong(it.getString("subOrganId"), 0);
				l.superiorOrganName = str(it, "subOrganName");
				l.superiorAboralDeptId = Req.parseLong(it.getString("subAboralDeptId"), 0);
				l.superiorAboralDeptName = str(it, "subAboralDeptName");
				l.status = 1;
			}
			Org own = st.org(l.organId);
			if (own != null && l.organName.isEmpty()) {
				l.organName = own.name;
			}
			st.deptLinks.put(l.id, l);
		}
		return Reply.secure(null);
	}

	private static String str(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	private static boolean inOrg(Store st, long orgId, long target) {
		if (orgId == target) {
			return true;
		}
		Org o = st.org(orgId);
		Org t = st.org(target);
		return o != null && t != null && st.unitOf(o) == t;
	}

	private static JSONObject lastDeptJson(Store st, DeptLink l) {
		JSONObject j = new JSONObject(true);
		User u = st.user(l.userId);
		Org own = st.org(l.organId);
		Org ownUnit = st.unitOf(own);
		j.put("id", l.id);
		j.put("userId", l.userId);
		j.put("organId", l.organId);
		j.put("organName", ownUnit == null ? l.organName : ownUnit.name);
		j.put("deptName", own == null ? l.organName : own.name);
		j.put("superiorOrganId", l.superiorOrganId);
		j.put("superiorOrganName", l.superiorOrganName);
		j.put("superiorAboralDeptId", l.superiorAboralDeptId);
		j.put("superiorAboralDeptName", l.superiorAboralDeptName);
		j.put("userName", u == null ? "" : u.username);
		j.put("avatar", u == null ? "" : u.avatar);
		j.put("status", String.valueOf(l.status));
		j.put("createTime", l.createTime);
		return j;
	}

	/** The organ's own superior counterpart departments (applied or approved). */
	static Reply querySuperior(Req r) {
		Store st = r.store;
		long organId = r.pnum("organId");
		JSONArray a = new JSONArray();
		for (DeptLink l : st.deptLinks.values()) {
			if (l.superior && l.status != 2 && inOrg(st, l.organId, organId)) {
				a.add(lastDeptJson(st, l));
			}
		}
		return Reply.secure(a);
	}

	/** Applications waiting for the organ (the superior side) to audit. */
	static Reply queryAuditing(Req r) {
		Store st = r.store;
		long organId = r.pnum("organId");
		long userId = r.pnum("userId");
		JSONArray a = new JSONArray();
		for (DeptLink l : st.deptLinks.values()) {
			boolean mine = organId != 0 ? inOrg(st, l.superiorAboralDeptId, organId) || l.superiorOrganId == organId
					: adminOf(st, userId, st.org(l.superiorAboralDeptId)) || adminOf(st, userId, st.org(l.superiorOrganId));
			if (l.superior && l.status == 0 && mine) {
				a.add(lastDeptJson(st, l));
			}
		}
		return Reply.secure(a);
	}

	/** status "0" approves, "1" rejects. */
	static Reply audit(Req r) {
		DeptLink l = r.store.deptLinks.get(r.pnum("id"));
		if (l == null || !l.superior) {
			return Reply.secureFail("1", "申请不存在");
		}
		l.status = "0".equals(r.p("status")) ? 1 : 2;
		return Reply.secure(null);
	}

	private static List<JSONObject> subordinateRows(Store st, long organId) {
		List<JSONObject> out = new ArrayList<>();
		for (DeptLink l : st.deptLinks.values()) {
			if (l.status != 1) {
				continue;
			}
			JSONObject j = new JSONObject(true);
			if (!l.superior && inOrg(st, l.organId, organId)) {
				j.put("organId", l.organId);
				j.put("organName", l.organName);
				j.put("subOrganId", l.superiorOrganId);
				j.put("subOrganName", l.superiorOrganName);
				j.put("subAboralDeptId", l.superiorAboralDeptId);
				j.put("subAboralDeptName", l.superiorAboralDeptName);
			} else if (l.superior && (inOrg(st, l.superiorAboralDeptId, organId) || l.superiorOrganId == organId)) {
				Org own = st.org(l.organId);
				Org ownUnit = st.unitOf(own);
				j.put("organId", l.superiorAboralDeptId);
				j.put("organName", l.superiorAboralDeptName);
				j.put("subOrganId", ownUnit == null ? null : ownUnit.id);
				j.put("subOrganName", ownUnit == null ? "" : ownUnit.name);
				j.put("subAboralDeptId", l.organId);
				j.put("subAboralDeptName", own == null ? l.organName : own.name);
			} else {
				continue;
			}
			j.put("status", String.valueOf(l.status));
			j.put("path", j.getString("subOrganName") + "/" + j.getString("subAboralDeptName"));
			out.add(j);
		}
		return out;
	}

	static Reply querySubordinate(Req r) {
		return Reply.secure(subordinateRows(r.store, r.pnum("organId")));
	}

	/** As querySubordinateAboralDept, each with the members of the subordinate department. */
	static Reply querySubordinateWithContacts(Req r) {
		Store st = r.store;
		List<JSONObject> rows = subordinateRows(st, r.pnum("organId"));
		for (JSONObject j : rows) {
			JSONArray users = new JSONArray();
			for (Member m : st.membersOf(Req.parseLong(j.getString("subAboralDeptId"), 0))) {
				users.add(st.memberJson(m));
			}
			j.put("users", users);
		}
		return Reply.secure(rows);
	}

	private static JSONObject unitGroup(Store st, Org unit, List<Org> depts) {
		JSONObject j = new JSONObject(true);
		j.put("id", unit.id);
		j.put("name", unit.name);
		j.put("superiorOrganName", unit.name);
		JSONArray a = new JSONArray();
		for (Org d : depts) {
			JSONObject dj = new JSONObject(true);
			dj.put("id", d.id);
			dj.put("name", d.name);
			a.add(dj);
		}
		j.put("aboralDeptList", a);
		return j;
	}

	private static List<Org> deptsOf(Store st, Org unit) {
		List<Org> out = new ArrayList<>();
		for (Org d : st.subtree(unit)) {
			if (d.kind == 2 && st.unitOf(d) == unit) {
				out.add(d);
			}
		}
		return out;
	}

	/** The superior unit with its departments. */
	static Reply superDept(Req r) {
		Store st = r.store;
		Org unit = st.unitOf(st.org(Req.parseLong(r.p("organId"), 0)));
		JSONArray a = new JSONArray();
		Org sup = unit == null ? null : st.unitOf(st.org(unit.parentId));
		if (sup != null && sup.kind == 1) {
			a.add(unitGroup(st, sup, deptsOf(st, sup)));
		}
		return Reply.secure(a);
	}

	/** The units at the same level (same parent), each with its departments. */
	static Reply siblings(Req r) {
		Store st = r.store;
		Org unit = st.unitOf(st.org(Req.parseLong(r.p("organId"), 0)));
		JSONArray a = new JSONArray();
		if (unit != null && unit.parentId != 0) {
			for (Org o : st.children(unit.parentId)) {
				if (o.kind == 1 && o != unit) {
					a.add(unitGroup(st, o, deptsOf(st, o)));
				}
			}
		}
		return Reply.secure(a);
	}

	/** Admin certification: creates (or resubmits) a review with recognisedAdmin 1. */
	static Reply applyAuth(Req r) {
		Store st = r.store;
		Org o = st.org(r.pnum("organId"));
		User u = st.user(r.pnum("userId"));
		if (o == null || u == null) {
			return Reply.secureFail("1", "单位或用户不存在");
		}
		UserReview rv = st.userReviews.get(r.pnum("id"));
		if (rv == null) {
			rv = newUserReview(st, u.id, o.id, 0, 0, 1);
		}
		rv.status = 0;
		rv.name = r.p("name");
		rv.telephone = r.p("telephone");
		rv.mobilePhone = r.p("mobilePhone");
		rv.createTime = System.currentTimeMillis();
		return Reply.secure(userReviewJson(st, rv, u.id));
	}

	/** The user's latest certification review for that unit. */
	static Reply authStatus(Req r) {
		Store st = r.store;
		long userId = r.pnum("userId");
		long organId = r.pnum("organId");
		UserReview found = null;
		for (UserReview rv : st.userReviews.values()) {
			if (rv.userId == userId && rv.recognisedAdmin == 1 && (organId == 0 || rv.orgId == organId)) {
				found = rv;
			}
		}
		if (found == null) {
			return Reply.secureFail("1", "没有认证记录");
		}
		return Reply.secure(userReviewJson(st, found, userId));
	}

	/** status "0" approves, "1" rejects; an approved certification makes the applicant admin. */
	static Reply reviewAuth(Req r) {
		Store st = r.store;
		UserReview rv = st.userReviews.get(r.pnum("userOrgReviewId"));
		if (rv == null) {
			return Reply.secureFail("328", "待审核单位成员不存在");
		}
		if (rv.status != 0) {
			return Reply.secureFail("326", "该单位成员已经审核，不能重复审核");
		}
		decide(st, rv, "0".equals(r.p("status")));
		if (rv.status == 1 && rv.recognisedAdmin == 1) {
			st.membership(rv.userId, rv.orgId).auth = 1;
		}
		return Reply.secure(null);
	}
}
