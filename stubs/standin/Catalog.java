/*
 * Stand-in for the app's servers (a test and development replacement, not the real service).
 * Reads the catalogue (catalog.txt) and builds the JSON answers of the content server
 * jsonfe.videoapp.example from it: focus gallery, featured sections, tags, list pages, media
 * details, search and search tips, play data (mpurl), download info (durl) and play lists (fsp).
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Catalog {

	static final String CONTENT = "http://jsonfe.videoapp.example/";
	static final String IMAGES = "http://img.videoapp.example/";
	static final String VIDEOS = "http://video.videoapp.example/v/";
	/** 节目类型：列表页与搜索里的长片，其余(sports, entertainment)是短片 */
	private static final List<String> LONG = Arrays.asList("movie", "tv", "cartoon", "variety");

	static final class Media {
		String mtype, mid, name, ename, area, year, karma, flags, plots;
		List<String> cates, directors, actors, aliases;
		final Map<String, List<Episode>> langs = new LinkedHashMap<>();
	}

	static final class Episode {
		Media media;
		String lang, hashid, taskname;
		int n;
		long size;
	}

	private final Map<String, Map<String, String>> labels = new LinkedHashMap<>();
	private final List<Media> media = new ArrayList<>();
	private final Map<String, Media> byMid = new HashMap<>();
	private final Map<String, Episode> byHash = new HashMap<>();

	/** 先从类路径 /catalog.txt 读，没有再读工作目录下的 stubs/catalog.txt */
	static Catalog load() throws IOException {
		InputStream in = Catalog.class.getResourceAsStream("/catalog.txt");
		if (in == null) {
			in = new FileInputStream("stubs/catalog.txt");
		}
		Catalog c = new Catalog();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t", -1);
				if ("label".equals(f[0])) {
					c.labels.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], f[3]);
				} else {
					c.add(f);
				}
			}
		}
		return c;
	}

	private void add(String[] f) {
		Media m = new Media();
		m.mtype = f[0];
		m.mid = f[1];
		m.name = f[2];
		m.ename = val(f[3]);
		m.cates = list(f[4]);
		m.area = val(f[5]);
		m.year = val(f[6]);
		m.karma = val(f[7]);
		m.flags = val(f[8]);
		m.directors = list(f[9]);
		m.actors = list(f[10]);
		m.plots = val(f[12]);
		m.aliases = f.length > 13 ? list(f[13]) : Collections.emptyList();
		if ("-".equals(f[11])) {
			episodes(m, "gylang", 1);
		} else if ("variety".equals(m.mtype)) {
			episodes(m, "gylang", Integer.parseInt(f[11]));
		} else {
			for (String lang : f[11].split(",")) {
				String[] p = lang.split(":");
				episodes(m, p[0], Integer.parseInt(p[1]));
			}
		}
		media.add(m);
		byMid.put(m.mid, m);
	}

	private void episodes(Media m, String lang, int count) {
		List<Episode> eps = new ArrayList<>();
		for (int n = 1; n <= count; n++) {
			Episode e = new Episode();
			e.media = m;
			e.lang = lang;
			e.n = n;
			e.hashid = md5(m.mid + "/" + lang + "/" + n);
			e.taskname = "tv".equals(m.mtype) || "cartoon".equals(m.mtype) ? "第" + n + "集"
					: "variety".equals(m.mtype) ? "第" + n + "期" : m.name;
			// 视频文件很小：300KB 到 2MB，由 hashid 决定
			e.size = 300_000 + Math.floorMod(e.hashid.hashCode(), 1_700_000);
			eps.add(e);
			byHash.put(e.hashid, e);
		}
		m.langs.put(lang, eps);
	}

	private static String val(String s) {
		return "-".equals(s) ? "" : s;
	}

	private static List<String> list(String s) {
		return "-".equals(s) || s.isEmpty() ? Collections.emptyList() : Arrays.asList(s.split(","));
	}

	static String md5(String s) {
		return hex(md5(s.getBytes(StandardCharsets.UTF_8)));
	}

	static byte[] md5(byte[] b) {
		try {
			return MessageDigest.getInstance("MD5").digest(b);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** 视频文件路径 /v/<hashid>.mp4 对应的剧集，没有就是 null */
	Episode videoFile(String path) {
		return path.startsWith("/v/") && path.endsWith(".mp4") ? byHash.get(path.substring(3, path.length() - 4)) : null;
	}

	// ---------------- 内容服务器的回答 ----------------

	/** path 去掉了首尾的 "/"，如 "list/tags"；不认识的路径返回 null (404) */
	String answer(String path, Map<String, String> q) {
		switch (path) {
		case "":
			return "focus".equals(q.get("src")) ? focus() : "media".equals(q.get("src")) ? featured() : fail("unknown src");
		case "list/tags":
			return tags(listType(q.get("type")));
		case "video/tags":
			return tags(videoType(q.get("videotype")));
		case "list":
			return list(listType(q.get("type")), q);
		case "video":
			return list(videoType(q.get("videotype")), q);
		case "media":
			return detail(q.get("mid"));
		case "search":
			return search(q);
		case "search/tip":
			return tips(q);
		case "play":
			return play(byHash.get(q.get("hashid")));
		case "down":
			return download(byHash.get(q.get("hashid")));
		case "fsp":
			return playList(byHash.get(q.get("hashid")));
		default:
			return null;
		}
	}

	private static String listType(String t) {
		return LONG.contains(t) ? t : null;
	}

	private static String videoType(String t) {
		return "sport".equals(t) ? "sports" : "entertainments".equals(t) ? "entertainment" : null;
	}

	static String fail(String errinfo) {
		return json(obj("return", "fail", "errinfo", errinfo));
	}

	private static String succ(Object data) {
		return json(obj("return", "succ", "data", data));
	}

	private List<Media> select(Predicate<Media> p) {
		return media.stream().filter(p).collect(Collectors.toList());
	}

	private String focus() {
		return succ(select(m -> m.flags.contains("F")).stream().limit(8)
				.map(m -> obj("mid", m.mid, "image", IMAGES + "focus/" + m.mid + ".png")).collect(Collectors.toList()));
	}

	/** 五个精选栏目，顺序与标题来自 section 标签：premiere 取 P 标记，其余取该类型的 H 标记 */
	private String featured() {
		List<Object> data = new ArrayList<>();
		labels.get("section").forEach((key, title) -> {
			List<Media> items = select(m -> "premiere".equals(key) ? m.flags.contains("P")
					: key.equals(m.mtype) && m.flags.contains("H"));
			data.add(obj("type_title", title, "media_list", items.stream().map(m -> obj("mid", m.mid, "name", m.name,
					"pic", pic(m), "tinf", tinf(m), "vinf", vinf(m), "karma", m.karma)).collect(Collectors.toList())));
		});
		return succ(data);
	}

	private static String pic(Media m) {
		return IMAGES + "poster/" + m.mid + ".png";
	}

	private String tinf(Media m) {
		if ("movie".equals(m.mtype)) {
			return (m.year + " " + label("area", m.area)).trim();
		}
		if (LONG.contains(m.mtype)) {
			return uinfo(m, m.langs.keySet().iterator().next());
		}
		return m.cates.stream().map(c -> label("cate", c)).collect(Collectors.joining(" "));
	}

	private static String vinf(Media m) {
		return m.karma.isEmpty() ? "" : m.karma + "分";
	}

	private static String uinfo(Media m, String lang) {
		int n = m.langs.get(lang).size();
		return "tv".equals(m.mtype) || "cartoon".equals(m.mtype) ? "更新至" + n + "集"
				: "variety".equals(m.mtype) ? "更新至第" + n + "期" : "";
	}

	private String label(String group, String key) {
		return labels.getOrDefault(group, Collections.emptyMap()).getOrDefault(key, key);
	}

	/** 一个节目在某个筛选项(cate/area/year)上的取值 */
	private static List<String> values(Media m, String sort) {
		String v = "area".equals(sort) ? m.area : "year".equals(sort) ? m.year : null;
		return v == null ? m.cates : v.isEmpty() ? Collections.emptyList() : Collections.singletonList(v);
	}

	/** 标签由该类型节目自己的取值生成，第一项是默认的"全部" */
	private String tags(String mtype) {
		if (mtype == null) {
			return fail("unknown type");
		}
		List<Media> items = select(m -> mtype.equals(m.mtype));
		List<String> sort = new ArrayList<>();
		Map<String, Object> content = new LinkedHashMap<>();
		labels.get("sort").forEach((key, title) -> {
			TreeSet<String> found = new TreeSet<>(Collections.reverseOrder());
			items.forEach(m -> found.addAll(values(m, key)));
			if (found.isEmpty()) {
				return;
			}
			// 有标签表的(cate, area)按标签表的顺序，年份从新到旧
			Collection<String> used = labels.containsKey(key)
					? labels.get(key).keySet().stream().filter(found::contains).collect(Collectors.toList()) : found;
			List<Object> list = new ArrayList<>();
			labels.get("all").forEach((k, t) -> list.add(obj("key", k, "title", t)));
			used.forEach(k -> list.add(obj("key", k, "title", label(key, k))));
			sort.add(key);
			content.put(key, obj("type_title", title, "list", list));
		});
		return succ(obj("sort", sort, "content", content));
	}

	private static int intParam(Map<String, String> q, String name, int dflt) {
		try {
			return Math.max(1, Integer.parseInt(q.get(name).trim()));
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** 取第 page 页，返回 {num, pagenum, lists} */
	private static Map<String, Object> page(List<?> all, Map<String, String> q, int pagesize) {
		int size = intParam(q, "pagesize", pagesize);
		int from = (intParam(q, "page", 1) - 1) * size;
		List<?> lists = from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + size));
		return obj("num", all.size(), "pagenum", (all.size() + size - 1) / size, "lists", lists);
	}

	private String list(String mtype, Map<String, String> q) {
		if (mtype == null) {
			return fail("unknown type");
		}
		List<Media> items = select(m -> {
			if (!mtype.equals(m.mtype)) {
				return false;
			}
			for (String sort : labels.get("sort").keySet()) {
				String key = q.get(sort);
				if (key != null && !key.isEmpty() && !labels.get("all").containsKey(key) && !values(m, sort).contains(key)) {
					return false;
				}
			}
			return true;
		});
		return succ(page(items.stream().map(m -> {
			// 单个文件的节目(电影、短片)在列表里直接带播放地址，剧集要先看详情
			Episode e = m.langs.size() == 1 && m.langs.values().iterator().next().size() == 1
					? m.langs.values().iterator().next().get(0) : null;
			return obj("mid", m.mid, "name", m.name, "pic", pic(m), "tinf", tinf(m), "vinf", vinf(m),
					"purl", e == null ? "" : purl(e), "mpurl", e == null ? "" : CONTENT + "play/?hashid=" + e.hashid);
		}).collect(Collectors.toList()), q, 40));
	}

	/** 标记 D 的短片只能通过 mpurl 播放 */
	private static String purl(Episode e) {
		return e.media.flags.contains("D") ? "" : VIDEOS + e.hashid + ".mp4";
	}

	private static Map<String, Object> episode(Episode e) {
		return obj("mid", e.media.mid, "medianame", e.media.name, "hashid", e.hashid, "taskname", e.taskname,
				"fsp", CONTENT + "fsp/?hashid=" + e.hashid, "purl", purl(e), "mpurl", CONTENT + "play/?hashid=" + e.hashid,
				"durl", CONTENT + "down/?hashid=" + e.hashid);
	}

	private static List<Object> fsps(List<Episode> eps) {
		return eps.stream().map(Catalog::episode).collect(Collectors.toList());
	}

	private String detail(String mid) {
		Media m = mid == null ? null : byMid.get(mid);
		if (m == null) {
			return fail("没有找到该影片");
		}
		boolean variety = "variety".equals(m.mtype);
		Object pinfos;
		if ("movie".equals(m.mtype)) {
			pinfos = episode(m.langs.get("gylang").get(0));
		} else if ("tv".equals(m.mtype) || "cartoon".equals(m.mtype)) {
			Map<String, Object> content = new LinkedHashMap<>();
			m.langs.forEach((lang, eps) -> content.put(lang, obj("uinfo", uinfo(m, lang), "fsps", fsps(eps))));
			pinfos = obj("sort", new ArrayList<>(m.langs.keySet()), "content", content);
		} else {
			pinfos = obj("uinfo", uinfo(m, "gylang"), "fsps", fsps(m.langs.get("gylang")));
		}
		String stars = m.karma.isEmpty() ? "" : String.format(Locale.ROOT, "%.1f", Double.parseDouble(m.karma) / 2);
		return succ(obj("mid", m.mid, "mtype", m.mtype, "name", m.name, "picture", pic(m), "karma", m.karma,
				"votenum", String.valueOf(1000 + Math.floorMod(m.mid.hashCode() * 7919, 90000)),
				"lactor", variety ? Collections.emptyList() : m.actors, "compere", variety ? m.actors : Collections.emptyList(),
				"director", m.directors, "cates", m.cates.stream().map(c -> label("cate", c)).collect(Collectors.toList()),
				"rinfo", m.year, "plots", m.plots, "stars", stars, "pinfos", pinfos));
	}

	/** 按名称(中文名或英文名)搜索长片，type 为空或 all 时不限类型 */
	private String search(Map<String, String> q) {
		String key = q.getOrDefault("key", "").trim().toLowerCase(Locale.ROOT);
		String type = q.getOrDefault("type", "all");
		if (key.isEmpty()) {
			return fail("搜索关键字不能为空");
		}
		if (!type.isEmpty() && !"all".equals(type) && listType(type) == null) {
			return fail("unknown type");
		}
		List<Media> found = select(m -> LONG.contains(m.mtype) && (type.isEmpty() || "all".equals(type) || type.equals(m.mtype))
				&& (m.name.toLowerCase(Locale.ROOT).contains(key) || m.ename.toLowerCase(Locale.ROOT).contains(key)));
		return succ(page(found.stream().map(m -> {
			boolean variety = "variety".equals(m.mtype);
			return obj("mid", m.mid, "mtype", label("type", m.mtype), "cname", m.name, "ename", m.ename,
					"oname", m.aliases, "picture", pic(m), "year", m.year, "karma", m.karma,
					"director", m.directors, "lactor", variety ? Collections.emptyList() : m.actors,
					"compere", variety ? m.actors : Collections.emptyList(), "country", label("area", m.area), "plots", m.plots);
		}).collect(Collectors.toList()), q, 16));
	}

	/** 搜索提示：没有 key 时给评分最高的长片名，有 key 时给名称里含 key 的 */
	private String tips(Map<String, String> q) {
		String key = q.getOrDefault("key", "").trim().toLowerCase(Locale.ROOT);
		List<Media> found = select(m -> LONG.contains(m.mtype) && (key.isEmpty()
				|| m.name.toLowerCase(Locale.ROOT).contains(key) || m.ename.toLowerCase(Locale.ROOT).contains(key)));
		if (key.isEmpty()) {
			found.sort((a, b) -> b.karma.compareTo(a.karma));
		}
		return succ(found.stream().limit(intParam(q, "size", 8)).map(m -> obj("key", m.name)).collect(Collectors.toList()));
	}

	/** mpurl 的回答；出错时的说明在 "errorinfo" 里 */
	private String play(Episode e) {
		if (e == null) {
			return json(obj("return", "fail", "errorinfo", "播放地址无效"));
		}
		return json(obj("return", "succ", "client", obj("ip", "127.0.0.1", "sp", "stand-in", "loc", "local"),
				"playlist", Collections.singletonList(obj("bits", "1", "tname", "标清", "size", String.valueOf(e.size),
						"urls", Collections.singletonList(VIDEOS + e.hashid + ".mp4")))));
	}

	private String download(Episode e) {
		if (e == null) {
			return fail("下载地址无效");
		}
		String name = e.media.name + (e.taskname.equals(e.media.name) ? "" : e.taskname) + ".mp4";
		return json(obj("return", "succ", "attr", obj("size", e.size, "name", name),
				"urls", Collections.singletonList(VIDEOS + e.hashid + ".mp4")));
	}

	private String playList(Episode e) {
		if (e == null) {
			return fail("播放地址为空！");
		}
		return succ(Collections.singletonList(obj("url", VIDEOS + e.hashid + ".mp4", "size", String.valueOf(e.size),
				"name", e.media.name + (e.taskname.equals(e.media.name) ? "" : e.taskname))));
	}

	// ---------------- 极简 JSON ----------------

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object x : (Collection<?>) o) {
				sb.append(sep);
				write(sb, x);
				sep = ",";
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean || o == null) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
