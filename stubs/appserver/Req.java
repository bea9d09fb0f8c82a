/*
 * Part of the stand-in application server: one request, its parameters from the query string
 * and the body (form or multipart), and the decrypted payload of the signed /ens/api/* calls.
 */
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.utils.CryptoUtils;
import com.cynetor.easynotice.utils.SignUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {

	static final class BadSignature extends RuntimeException {
		BadSignature(String msg) {
			super(msg);
		}
	}

	/** One uploaded multipart file. */
	static final class Part {
		String name;
		String filename;
		byte[] data;
	}

	final String method;
	final String path;
	final byte[] body;
	final String range;
	String header; // Authorization
	final Store store;
	final Map<String, String> params = new LinkedHashMap<>();
	final List<Part> files = new ArrayList<>();
	private JSONObject payload;

	Req(String method, String path, String rawQuery, String contentType, byte[] body, String range, Store store) {
		this.method = method;
		this.path = path;
		this.body = body;
		this.range = range;
		this.store = store;
		parseForm(rawQuery);
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("multipart/")) {
			parseMultipart(contentType);
		} else if (ct.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseForm(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			params.put(k, v);
		}
	}

	private void parseMultipart(String contentType) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = contentType.substring(b + 9).trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.indexOf('"', 1));
		}
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = all.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int next = all.indexOf(delim, start);
			if (next < 0) {
				break;
			}
			String part = all.substring(start, next);
			if (part.startsWith("\r\n")) {
				part = part.substring(2);
			}
			if (part.endsWith("\r\n")) {
				part = part.substring(0, part.length() - 2);
			}
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd >= 0) {
				String head = part.substring(0, headEnd);
				String content = part.substring(headEnd + 4);
				String name = attr(head, "name");
				String filename = attr(head, "filename");
				if (filename != null) {
					Part p = new Part();
					p.name = name;
					p.filename = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					p.data = content.getBytes(StandardCharsets.ISO_8859_1);
					files.add(p);
				} else if (name != null) {
					params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		String k = " " + key + "=\"";
		int i = head.indexOf(k);
		if (i < 0) {
			k = ";" + key + "=\"";
			i = head.indexOf(k);
		}
		if (i < 0) {
			return null;
		}
		int s = i + k.length();
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	String str(String key) {
		String v = params.get(key);
		return v == null ? "" : v.trim();
	}

	boolean has(String key) {
		return !str(key).isEmpty();
	}

	long num(String key) {
		return parseLong(str(key), 0);
	}

	int integer(String key, int dflt) {
		return (int) parseLong(str(key), dflt);
	}

	static long parseLong(String s, long dflt) {
		if (s == null) {
			return dflt;
		}
		s = s.trim();
		if (s.endsWith(",")) {
			s = s.substring(0, s.length() - 1);
		}
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** A time ("yyyy-MM-dd HH:mm:ss" as the app sends it, a shorter form, or epoch ms) in epoch ms; 0 if unreadable. */
	static long parseTime(String s) {
		for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				return new SimpleDateFormat(f).parse(s).getTime();
			} catch (Exception e) {
				// next format
			}
		}
		return parseLong(s, 0);
	}

	/**
	 * The requested page of a list: pageNum (from 1), "rows" a page (size when not sent); null past
	 * the end, and for an empty first page only when emptyIsEnd.
	 */
	<T> List<T> page(List<T> all, int size, boolean emptyIsEnd) {
		int p = Math.max(1, integer("pageNum", 1));
		int n = Math.max(1, integer("rows", size));
		int from = (p - 1) * n;
		if (from >= all.size() && (emptyIsEnd || p > 1)) {
			return null;
		}
		return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + n));
	}

	/** A comma-separated list of numbers. */
	List<Long> ids(String key) {
		return idList(str(key));
	}

	static List<Long> idList(String csv) {
		List<Long> out = new ArrayList<>();
		if (csv == null) {
			return out;
		}
		for (String s : csv.split(",")) {
			long v = parseLong(s, -1);
			if (v >= 0 && !out.contains(v)) {
				out.add(v);
			}
		}
		return out;
	}

	/**
	 * The plain payload of a signed call: param = {"params": encrypt(json), "signature": sign(json)}.
	 * The signature is checked with the app's own SignUtils.
	 */
	JSONObject payload() {
		if (payload != null) {
			return payload;
		}
		String param = str("param");
		if (param.isEmpty()) {
			throw new BadSignature("no param");
		}
		JSONObject base;
		try {
			base = JSON.parseObject(param);
		} catch (Exception e) {
			throw new BadSignature("param is not JSON");
		}
		String cipher = base.getString("params");
		String signature = base.getString("signature");
		String plain = cipher == null ? "{}" : CryptoUtils.decrypt(cipher);
		JSONObject obj;
		try {
			obj = plain == null || plain.trim().isEmpty() ? new JSONObject() : JSON.parseObject(plain);
		} catch (Exception e) {
			throw new BadSignature("params do not decrypt to JSON");
		}
		String expected = SignUtils.sign(obj);
		if (signature == null || !signature.equals(expected)) {
			throw new BadSignature("signature mismatch");
		}
		payload = obj;
		return obj;
	}

	String p(String key) {
		String v = payload().getString(key);
		return v == null ? "" : v.trim();
	}

	long pnum(String key) {
		return parseLong(p(key), 0);
	}
}
