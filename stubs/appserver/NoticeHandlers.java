/*
 * Part of the stand-in application server: notices, questionnaires, templates, replies and
 * notice groups (saved receiver lists).
 */
package appserver;

import appserver.AppServer.Reply;
import appserver.Store.Answer;
import appserver.Store.Group;
import appserver.Store.Notice;
import appserver.Store.NoticeUser;
import appserver.Store.Question;
import appserver.Store.Template;
import appserver.Store.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class NoticeHandlers {

	private NoticeHandlers() {
	}

	static void register(AppServer s) {
		s.route("/ens/notice/open/jsonByUserlist", NoticeHandlers::listByUser);
		s.route("/ens/notice/open/view", NoticeHandlers::view);
		s.route("/ens/notice/open/confirmNotice", NoticeHandlers::confirm);
		s.route("/ens/notice/open/release", r -> release(r, false));
		s.route("/ens/notice/open/releaseQuest", r -> release(r, true));
		s.route("/ens/notice/open/saveTemplet", NoticeHandlers::saveTemplate);
		s.route("/ens/notice/open/getTempletList", NoticeHandlers::templateList);
		s.route("/ens/notice/open/getNaireQuestion", NoticeHandlers::questions);
		s.route("/ens/notice/open/getNaireResult", NoticeHandlers::results);
		s.route("/ens/notice/open/answerQuestions", NoticeHandlers::answer);
		s.route("/ens/notice/open/getNoticeUserList", NoticeHandlers::noticeUserList);
		s.route("/ens/notice/open/delegation", NoticeHandlers::delegation);
		s.route("/ens/notice/open/speedNotice", NoticeHandlers::urge);
		s.route("/ens/notice/open/replyNotice", NoticeHandlers::reply);
		s.route("/ens/notice/open/replyList", NoticeHandlers::replyList);
		s.route("/ens/notice/open/createGroup", NoticeHandlers::createGroup);
		s.route("/ens/notice/open/saveGroup", NoticeHandlers::saveGroup);
		s.route("/ens/contacts/usergroup/open/grouplist", NoticeHandlers::groupList);
		s.route("/ens/contacts/usergroup/open/memberlist", NoticeHandlers::memberList);
		s.route("/ens/contacts/usergroup/open/deleteGroup", NoticeHandlers::deleteGroup);
		s.route("/ens/api/noticeGroup/getGroupMembers", NoticeHandlers::apiGroupMembers);
		s.route("/ens/api/noticeGroup/addGroupMembers", NoticeHandlers::apiAddGroupMembers);
		s.route("/ens/api/noticeGroup/deleteGroupMembers", NoticeHandlers::apiDeleteGroupMembers);
	}

	private static boolean visible(Store st, NoticeUser r) {
		Notice n = st.notices.get(r.noticeId);
		return n != null && (r.type == 1 || n.sendTime <= System.currentTimeMillis());
	}

	/** {"count": unconfirmed received, "rows": the user's rows newest first}, 10 a page. */
	static Reply listByUser(Req r) {
		Store st = r.store;
		long userId = r.num("userId");
		List<NoticeUser> rows = new ArrayList<>();
		int count = 0;
		for (NoticeUser nu : st.noticeUsers.values()) {
			if (nu.userId != userId || !visible(st, nu)) {
				continue;
			}
			Notice n = st.notices.get(nu.noticeId);
			if (nu.type == 0 && nu.status == 0 && nu.receiverType != 1 && n.category != 3) {
				count++;
			}
			if (Filters.matches(r.str("filters"), f -> "notice.content".equals(f) ? n.content : null)) {
				rows.add(nu);
			}
		}
		rows.sort((a, b) -> {
			Notice na = st.notices.get(a.noticeId), nb = st.notices.get(b.noticeId);
			int c = Long.compare(nb.sendTime, na.sendTime);
			return c != 0 ? c : Long.compare(b.id, a.id);
		});
		List<NoticeUser> page = r.page(rows, 10, false);
		if (page == null) {
			return Reply.text("");
		}
		JSONArray a = new JSONArray();
		for (NoticeUser nu : page) {
			a.add(st.noticeUserJson(nu));
		}
		JSONObject o = new JSONObject(true);
		o.put("count", count);
		o.put("total", rows.size());
		o.put("rows", a);
		return Reply.json(o);
	}

	static Reply view(Req r) {
		NoticeUser nu = r.store.noticeUsers.get(r.num("noticeUserId"));
		return nu == null ? Reply.text("") : Reply.json(r.store.noticeUserJson(nu));
	}

	static Reply confirm(Req r) {
		NoticeUser nu = r.store.noticeUsers.get(r.num("noticeUserId"));
		if (nu == null || !r.store.notices.containsKey(nu.noticeId)) {
			return Reply.text("210");
		}
		if (r.has("userId") && r.num("userId") != nu.userId) {
			return Reply.text("201");
		}
		if (nu.status == 0) {
			nu.status = 1;
			nu.confirmTime = System.currentTimeMillis();
		}
		return Reply.ok();
	}

	private static List<Question> readQuestions(Req r, Store st) {
		List<Question> out = new ArrayList<>();
		for (int i = 0; ; i++) {
			String pre = "questions[" + i + "].";
			if (!r.params.containsKey(pre + "category") && !r.params.containsKey(pre + "title")) {
				break;
			}
			Question q = new Question();
			q.id = st.nextId();
			q.category = r.integer(pre + "category", 0);
			q.title = r.str(pre + "title");
			for (int j = 0; ; j++) {
				String key = pre + "questionItems[" + j + "].content";
				if (!r.params.containsKey(key)) {
					break;
				}
				q.items.add(r.str(key));
				q.itemIds.add(st.nextId());
			}
			out.add(q);
		}
		return out;
	}

	/** release / releaseQuest: a notice, the sender's row and one row per receiver and CC. */
	static Reply release(Req r, boolean quest) {
		Store st = r.store;
		User sender = st.user(r.num("userId"));
		if (sender == null) {
			return Reply.text("101");
		}
		List<Long> main = r.ids("mainSend");
		List<Long> cc = r.ids("doddleSend");
		main.removeIf(id -> st.user(id) == null);
		cc.removeIf(id -> st.user(id) == null || main.contains(id));
		if (main.isEmpty()) {
			return Reply.text("206");
		}
		Notice n = new Notice();
		if (quest) {
			n.questions = readQuestions(r, st);
			if (n.questions.isEmpty()) {
				return Reply.text("205");
			}
		}
		n.id = st.nextId();
		n.category = quest ? 1 : 0;
		n.userId = sender.id;
		n.txtTitle = r.str("txtTitle");
		n.content = r.str("content");
		n.voiceTitle = r.str("voiceTitle");
		n.attachment = r.str("attachment");
		if (!n.voiceTitle.isEmpty() && !n.attachment.contains(n.voiceTitle)) {
			n.attachment = n.attachment.isEmpty() ? n.voiceTitle : n.attachment + "," + n.voiceTitle;
		}
		n.fixedRate = r.integer("fixedRate", 0);
		n.count = r.integer("count", 0);
		n.createTime = System.currentTimeMillis();
		long at = r.has("appSendTime") ? Req.parseTime(r.str("appSendTime")) : 0;
		n.sendTime = at > n.createTime ? at : n.createTime;
		st.notices.put(n.id, n);
		addRow(st, n.id, sender.id, 1, 0, 0);
		for (long id : main) {
			addRow(st, n.id, id, 0, 0, 0);
		}
		for (long id : cc) {
			addRow(st, n.id, id, 0, 1, 0);
		}
		return Reply.ok();
	}

	/** A new user's guide (category 3, from the system): listed, never counted, opened as a web page. */
	static void guide(Store st, long userId) {
		Notice n = new Notice();
		n.id = st.nextId();
		n.category = 3;
		n.content = "新手引导：如何查看、确认和发送通知";
		n.createTime = System.currentTimeMillis();
		n.sendTime = n.createTime;
		st.notices.put(n.id, n);
		addRow(st, n.id, userId, 0, 0, 0);
	}

	private static NoticeUser addRow(Store st, long noticeId, long userId, int type, int receiverType, long byUser) {
		NoticeUser nu = new NoticeUser();
		nu.id = st.nextId();
		nu.noticeId = noticeId;
		nu.userId = userId;
		nu.type = type;
		nu.receiverType = receiverType;
		nu.userByNoticeId = byUser;
		if (type == 1) {
			nu.status = 1;
		}
		st.noticeUsers.put(nu.id, nu);
		return nu;
	}

	static Reply saveTemplate(Req r) {
		Store st = r.store;
		if (r.str("txtTitle").isEmpty()) {
			return Reply.text("215");
		}
		Template t = new Template();
		t.questions = readQuestions(r, st);
		if (t.questions.isEmpty()) {
			return Reply.text("205");
		}
		t.id = st.nextId();
		t.userId = r.num("userId");
		t.txtTitle = r.str("txtTitle");
		t.createTime = System.currentTimeMillis();
		st.templates.put(t.id, t);
		return Reply.ok();
	}

	/** The user's templates, newest first: [{id, txtTitle, createTime, questionCount}]. */
	static Reply templateList(Req r) {
		List<Template> list = new ArrayList<>();
		for (Template t : r.store.templates.values()) {
			if (!r.has("userId") || t.userId == r.num("userId")) {
				list.add(t);
			}
		}
		Collections.reverse(list);
		JSONArray a = new JSONArray();
		for (Template t : list) {
			JSONObject o = new JSONObject(true);
			o.put("id", t.id);
			o.put("txtTitle", t.txtTitle);
			o.put("createTime", t.createTime);
			o.put("questionCount", t.questions.size());
			o.put("user", r.store.userJson(r.store.user(t.userId)));
			a.add(o);
		}
		return Reply.json(a);
	}

	private static List<Question> questionsOf(Store st, long id) {
		Notice n = st.notices.get(id);
		if (n != null) {
			return n.questions;
		}
		Template t = st.templates.get(id);
		return t == null ? null : t.questions;
	}

	static Reply questions(Req r) {
		List<Question> qs = questionsOf(r.store, r.num("noticeId"));
		return qs == null ? Reply.text("") : Reply.json(r.store.questionsJson(qs));
	}

	/** Per question: answers, counts and percentages; with userId only that user's answers. */
	static Reply results(Req r) {
		Store st = r.store;
		long noticeId = r.num("noticeId");
		Notice n = st.notices.get(noticeId);
		if (n == null) {
			return Reply.text("");
		}
		boolean one = r.has("userId") && n.userId != r.num("userId");
		long userId = r.num("userId");
		List<Answer> mine = new ArrayList<>();
		java.util.Set<Long> answeredRows = new java.util.HashSet<>();
		for (Answer a : st.answers) {
			if (a.noticeId == noticeId && (!one || a.userId == userId)) {
				mine.add(a);
				answeredRows.add(a.noticeUserId);
			}
		}
		if (one && mine.isEmpty()) {
			return Reply.text("");
		}
		JSONArray out = new JSONArray();
		for (Question q : n.questions) {
			JSONObject o = new JSONObject(true);
			o.put("questtionId", q.id);
			o.put("category", q.category);
			o.put("title", q.title);
			o.put("confirmSize", answeredRows.size());
			JSONArray texts = new JSONArray();
			long sum = 0;
			int[] counts = new int[q.items.size()];
			int voters = 0;
			for (Answer a : mine) {
				if (a.questionId != q.id) {
					continue;
				}
				voters++;
				if (q.category == 0 || q.category == 3) {
					if (!a.text.isEmpty()) {
						texts.add(a.text);
						sum += Req.parseLong(a.text, 0);
					}
				}
				for (int i = 0; i < q.items.size(); i++) {
					if (a.itemIds.contains(q.itemIds.get(i))) {
						counts[i]++;
					}
				}
			}
			o.put("numberAnswer", sum);
			o.put("answers", texts);
			JSONArray sel = new JSONArray();
			for (int i = 0; i < q.items.size(); i++) {
				JSONObject s = new JSONObject(true);
				s.put("count", counts[i]);
				s.put("percentage", voters == 0 ? 0 : counts[i] * 100 / voters);
				s.put("itemContent", q.items.get(i));
				s.put("itemId", q.itemIds.get(i));
				sel.add(s);
			}
			o.put("selectResultList", sel);
			out.add(o);
		}
		return Reply.json(out);
	}

	static Reply answer(Req r) {
		Store st = r.store;
		NoticeUser nu = st.noticeUsers.get(r.num("noticeUserId"));
		if (nu == null || !st.notices.containsKey(nu.noticeId)) {
			return Reply.text("210");
		}
		Notice n = st.notices.get(nu.noticeId);
		List<Answer> given = new ArrayList<>();
		for (int i = 0; ; i++) {
			String pre = "questionnaireResults[" + i + "].";
			if (!r.params.containsKey(pre + "question.id")) {
				break;
			}
			Answer a = new Answer();
			a.noticeUserId = nu.id;
			a.userId = nu.userId;
			a.noticeId = n.id;
			a.questionId = r.num(pre + "question.id");
			a.text = r.str(pre + "answer");
			for (int k = 0; ; k++) {
				String key = pre + "questionResultItems[" + k + "].questionItem.id";
				if (!r.params.containsKey(key)) {
					break;
				}
				a.itemIds.add(r.num(key));
			}
			if (a.text.isEmpty() && a.itemIds.isEmpty()) {
				return Reply.text("207");
			}
			given.add(a);
		}
		if (given.isEmpty()) {
			return Reply.text("207");
		}
		st.answers.removeIf(a -> a.noticeUserId == nu.id);
		st.answers.addAll(given);
		nu.status = 1;
		nu.confirmTime = System.currentTimeMillis();
		return Reply.ok();
	}

	/** The receivers of a notice by receiverType (and status, if given): a bare array. */
	static Reply noticeUserList(Req r) {
		Store st = r.store;
		long noticeId = r.num("noticeId");
		int receiverType = r.integer("receiverType", 0);
		JSONArray a = new JSONArray();
		for (NoticeUser nu : st.noticeUsers.values()) {
			if (nu.noticeId != noticeId || nu.type != 0) {
				continue;
			}
			boolean typeOk = nu.receiverType == receiverType || (receiverType == 0 && nu.receiverType == 2);
			if (!typeOk) {
				continue;
			}
			int status = r.integer("status", -1);
			if (status >= 0 && nu.status != status) {
				continue;
			}
			a.add(st.noticeUserJson(nu));
		}
		return Reply.json(a);
	}

	static Reply delegation(Req r) {
		Store st = r.store;
		NoticeUser orig = st.noticeUsers.get(r.num("noticeUserId"));
		User delegate = st.user(r.num("delegationUserId"));
		if (orig == null || delegate == null || !st.notices.containsKey(orig.noticeId)) {
			return Reply.text("202");
		}
		for (NoticeUser nu : st.noticeUsers.values()) {
			if (nu.noticeId == orig.noticeId && nu.userId == delegate.id && nu.receiverType == 2
					&& nu.userByNoticeId == orig.userId) {
				return Reply.ok();
			}
		}
		addRow(st, orig.noticeId, delegate.id, 0, 2, orig.userId);
		return Reply.ok();
	}

	/** Urging: a real server pushes a reminder; the stand-in logs whom it would remind. */
	static Reply urge(Req r) {
		Store st = r.store;
		NoticeUser nu = st.noticeUsers.get(r.num("noticeUserId"));
		if (nu == null) {
			return Reply.text("214");
		}
		List<String> who = new ArrayList<>();
		for (NoticeUser o : st.noticeUsers.values()) {
			boolean all = "1".equals(r.str("type"));
			if (o.noticeId == nu.noticeId && o.type == 0 && o.status == 0 && o.receiverType != 1
					&& (all ? true : o.id == nu.id)) {
				User u = st.user(o.userId);
				who.add(u == null ? String.valueOf(o.userId) : u.username);
			}
		}
		System.out.println("[appserver] urge notice " + nu.noticeId + " -> " + who);
		return Reply.ok();
	}

	static Reply reply(Req r) {
		Store st = r.store;
		long noticeId = r.num("noticeId");
		if (!st.notices.containsKey(noticeId) || r.str("content").isEmpty()) {
			return Reply.text("2");
		}
		Store.Reply rep = new Store.Reply();
		rep.id = st.nextId();
		rep.noticeId = noticeId;
		rep.userId = r.num("userId");
		rep.content = r.str("content");
		rep.createTime = System.currentTimeMillis();
		st.replies.put(rep.id, rep);
		return Reply.ok();
	}

	static Reply replyList(Req r) {
		Store st = r.store;
		long noticeId = r.num("noticeId");
		List<Store.Reply> list = new ArrayList<>();
		for (Store.Reply rep : st.replies.values()) {
			if (rep.noticeId == noticeId) {
				list.add(rep);
			}
		}
		List<Store.Reply> page = r.page(list, 10, false);
		if (page == null) {
			return Reply.text("");
		}
		JSONArray a = new JSONArray();
		for (Store.Reply rep : page) {
			JSONObject o = new JSONObject(true);
			o.put("id", rep.id);
			o.put("content", rep.content);
			o.put("createTime", rep.createTime);
			o.put("user", st.userJson(st.user(rep.userId)));
			o.put("notice", st.noticeJson(st.notices.get(rep.noticeId)));
			a.add(o);
		}
		JSONObject o = new JSONObject(true);
		o.put("total", list.size());
		o.put("rows", a);
		return Reply.json(o);
	}

	private static Group newGroup(Store st, String name, long ownerId, List<Long> userIds) {
		Group g = new Group();
		g.id = st.nextId();
		g.groupName = name;
		g.ownerId = ownerId;
		g.createTime = System.currentTimeMillis();
		for (long id : userIds) {
			if (st.user(id) != null) {
				g.members.add(new long[]{st.nextId(), id});
			}
		}
		st.groups.put(g.id, g);
		return g;
	}

	static Reply createGroup(Req r) {
		if (r.str("groupName").isEmpty()) {
			return Reply.text("2");
		}
		newGroup(r.store, r.str("groupName"), r.num("userId"), r.ids("ids"));
		return Reply.ok();
	}

	/** The receivers of that notice become a notice group. */
	static Reply saveGroup(Req r) {
		Store st = r.store;
		NoticeUser nu = st.noticeUsers.get(r.num("noticeUserId"));
		if (nu == null) {
			return Reply.text("210");
		}
		List<Long> ids = new ArrayList<>();
		for (NoticeUser o : st.noticeUsers.values()) {
			if (o.noticeId == nu.noticeId && o.type == 0 && !ids.contains(o.userId)) {
				ids.add(o.userId);
			}
		}
		newGroup(st, r.str("groupName"), r.num("userId"), ids);
		return Reply.ok();
	}

	static Reply groupList(Req r) {
		JSONArray a = new JSONArray();
		for (Group g : r.store.groups.values()) {
			if (g.ownerId == r.num("userId")) {
				a.add(r.store.groupJson(g));
			}
		}
		return Reply.json(a);
	}

	static Reply memberList(Req r) {
		Group g = r.store.groups.get(r.num("groupId"));
		return Reply.json(g == null ? new JSONArray() : r.store.groupMembersJson(g));
	}

	static Reply deleteGroup(Req r) {
		boolean any = false;
		for (long id : r.ids("groupIds")) {
			any |= r.store.groups.remove(id) != null;
		}
		return any ? Reply.ok() : Reply.text("334");
	}

	static Reply apiGroupMembers(Req r) {
		Group g = r.store.groups.get(r.pnum("groupId"));
		if (g == null) {
			return Reply.secureFail("1", "通知群不存在");
		}
		return Reply.secure(r.store.groupMembersJson(g));
	}

	static Reply apiAddGroupMembers(Req r) {
		Store st = r.store;
		Group g = st.groups.get(r.pnum("groupId"));
		if (g == null) {
			return Reply.secureFail("1", "通知群不存在");
		}
		for (long id : Req.idList(r.p("userIds"))) {
			boolean has = false;
			for (long[] m : g.members) {
				has |= m[1] == id;
			}
			if (!has && st.user(id) != null) {
				g.members.add(new long[]{st.nextId(), id});
			}
		}
		return Reply.secure(null);
	}

	static Reply apiDeleteGroupMembers(Req r) {
		Group g = r.store.groups.get(r.pnum("groupId"));
		if (g == null) {
			return Reply.secureFail("1", "通知群不存在");
		}
		List<Long> ids = Req.idList(r.p("userIds"));
		g.members.removeIf(m -> ids.contains(m[1]) || ids.contains(m[0]));
		return Reply.secure(null);
	}
}
