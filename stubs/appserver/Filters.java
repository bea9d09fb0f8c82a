/*
 * Part of the stand-in application server: the jqGrid-style "filters" parameter the app sends
 * ({"groupOp":"OR","rules":[{"field":..,"op":"cn"|"eq",..,"data":..}]}).
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.function.Function;

final class Filters {

	private Filters() {
	}

	/** True when the row passes the filters (no filters: every row passes). */
	static boolean matches(String filters, Function<String, String> field) {
		if (filters == null || filters.trim().isEmpty()) {
			return true;
		}
		JSONObject f;
		try {
			f = JSON.parseObject(filters);
		} catch (Exception e) {
			return true;
		}
		JSONArray rules = f.getJSONArray("rules");
		if (rules == null || rules.isEmpty()) {
			return true;
		}
		boolean or = "OR".equalsIgnoreCase(f.getString("groupOp"));
		for (int i = 0; i < rules.size(); i++) {
			JSONObject rule = rules.getJSONObject(i);
			String data = rule.getString("data");
			boolean hit;
			if (data == null || data.isEmpty()) {
				hit = true;
			} else {
				String v = field.apply(rule.getString("field"));
				String op = rule.getString("op");
				hit = v != null && ("eq".equals(op) ? v.equals(data) : v.contains(data));
			}
			if (or && hit) {
				return true;
			}
			if (!or && !hit) {
				return false;
			}
		}
		return !or;
	}
}
