// Stand-in for the NetApp storage device, not the real device: its REST API (JSON over HTTPS).
// Collections answer {"records":[..],"num_records":n}; DELETE and PATCH are done at once and answer
// 202 {"job":{"uuid":U}}, and GET /api/cluster/jobs/U answers state "success".
package netappstandin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netappstandin.Model.Igroup;
import netappstandin.Model.Item;
import netappstandin.Model.Svm;
import netappstandin.Model.Volume;

final class Rest implements HttpHandler {
	private static final ObjectMapper JSON = new ObjectMapper();
	/** Query parameters that do not filter. */
	private static final Set<String> CONTROL = Set.of("fields", "return_records", "return_timeout", "max_records", "order_by",
			"allow_delete_while_mapped");
	private static final Pattern SERVICE = Pattern.compile("/api/protocols/(nfs|cifs|san/iscsi)/services/([^/]+)");
	private static final Pattern INITIATORS = Pattern.compile("/api/protocols/san/igroups/([^/]+)/initiators(?:/([^/]+))?");

	private final Model m;
	private final Map<String, List<? extends Item>> collections = new LinkedHashMap<>();

	private record Reply(int status, Object body) {
	}

	Rest(Model m) {
		this.m = m;
		collections.put("/api/cluster/nodes", m.nodes);
		collections.put("/api/storage/aggregates", m.aggregates);
		collections.put("/api/storage/volumes", m.volumes);
		collections.put("/api/storage/qos/policies", m.qosPolicies);
		collections.put("/api/storage/luns", m.luns);
		collections.put("/api/svm/svms", m.svms);
		collections.put("/api/support/ems/events", m.events);
		collections.put("/api/protocols/san/igroups", m.igroups);
		collections.put("/api/protocols/cifs/shares", m.cifsShares);
		collections.put("/api/protocols/cifs/local-users", m.cifsUsers);
		collections.put("/api/network/ip/interfaces", m.lifs);
		collections.put("/api/network/ethernet/ports", m.ports);
		collections.put("/api/network/ethernet/broadcast-domains", m.broadcastDomains);
		collections.put("/api/network/ipspaces", m.ipspaces);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			Object body = in.length == 0 ? Map.of() : JSON.readValue(in, Object.class);
			// Only checks that an Authorization header is present, so any value passes; the real
			// device verifies the credentials and answers 401 when they fail.
			if (ex.getRequestHeaders().getFirst("Authorization") == null) {
				r = error(401, "Authentication is required.");
			} else {
				synchronized (m) {
					r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
							body instanceof Map ? (Map<?, ?>) body : Map.of());
				}
			}
		} catch (Exception e) {
			r = error(400, String.valueOf(e.getMessage()));
		}
		byte[] out = JSON.writeValueAsBytes(r.body());
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(r.status(), out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Reply route(String method, String path, Map<String, String> q, Map<?, ?> body) {
		if (path.startsWith("/api/cluster/jobs/")) {
			Object job = m.jobs.get(path.substring(18));
			return job == null ? error(404, "Job not found.") : new Reply(200, job);
		}
		Matcher x = SERVICE.matcher(path);
		if (x.matches() && method.equals("DELETE")) return deleteService(x.group(1), byUuid(m.svms, x.group(2)));
		x = INITIATORS.matcher(path);
		if (x.matches() && method.equals("DELETE")) {
			Igroup g = byUuid(m.igroups, x.group(1));
			String name = x.group(2) != null ? x.group(2) : q.get("name");
			if (g == null || !g.initiators.remove(name)) return error(404, "Initiator \"" + name + "\" is not in the igroup.");
			return job("DELETE initiator " + name);
		}
		for (Map.Entry<String, List<? extends Item>> e : collections.entrySet()) {
			if (path.equals(e.getKey())) return collection(method, path, e.getValue(), q);
			Item it = path.startsWith(e.getKey() + "/") ? byUuid(e.getValue(), path.substring(e.getKey().length() + 1)) : null;
			if (it != null && method.equals("GET")) return new Reply(200, it.json(m));
			if (it != null && method.equals("DELETE")) {
				m.remove(it);
				return job("DELETE " + it.name);
			}
			if (it instanceof Volume && method.equals("PATCH")) return patch((Volume) it, body);
		}
		return error(404, method + " " + path + ": no such entry or API in the stand-in.");
	}

	private Reply collection(String method, String path, List<? extends Item> list, Map<String, String> q) {
		List<Object> records = new ArrayList<>();
		List<Item> found = new ArrayList<>();
		for (Item it : list) {
			Map<String, Object> j = it.json(m);
			// The control parameters are only skipped here and applied nowhere, so every matching
			// record comes back whole and in list order; the real device returns just the
			// requested fields, sorts by order_by and stops at max_records with a link to the next
			// page.
			if (q.entrySet().stream().allMatch(f -> CONTROL.contains(f.getKey()) || field(j, f.getKey(), f.getValue()))) {
				records.add(j);
				found.add(it);
			}
		}
		if (method.equals("GET")) return new Reply(200, Model.map("records", records, "num_records", records.size()));
		// A PATCH on a whole collection gets 400 here, whereas the real device applies a PATCH
		// with query filters to each matching record.
		if (!method.equals("DELETE") || q.keySet().stream().allMatch(CONTROL::contains)) return error(400, method + " " + path + " is not supported.");
		if (found.isEmpty()) return new Reply(200, Model.map("num_records", 0));
		found.forEach(m::remove);
		return job("DELETE " + path);
	}

	/** Changes guarantee.type and qos.policy (by uuid or name). */
	private Reply patch(Volume v, Map<?, ?> body) {
		Object guarantee = get(body, "guarantee", "type"), uuid = get(body, "qos", "policy", "uuid"), name = get(body, "qos", "policy", "name");
		if (uuid != null || name != null) {
			v.qos = uuid != null ? byUuid(m.qosPolicies, uuid.toString()) : Model.find(m.qosPolicies, name.toString(), null);
			if (v.qos == null) return error(404, "QoS policy not found.");
		}
		if (guarantee != null) v.guarantee = guarantee.toString();
		return job("PATCH " + v.name);
	}

	private Reply deleteService(String kind, Svm s) {
		if (s == null || !(kind.equals("nfs") ? s.nfs : kind.equals("cifs") ? s.cifsServer != null : s.iscsi)) return error(404, "Entry doesn't exist.");
		if (kind.equals("nfs")) s.nfs = false;
		else if (kind.equals("san/iscsi")) s.iscsi = false;
		else s.cifsServer = null;
		return job("DELETE " + kind + " service of " + s.name);
	}

	private Reply job(String description) {
		return new Reply(202, Model.map("job", Model.map("uuid", m.job(description))));
	}

	private static Reply error(int status, String message) {
		return new Reply(status, Model.map("error", Model.map("message", message, "code", String.valueOf(status))));
	}

	private static <T extends Item> T byUuid(List<T> list, String uuid) {
		return list.stream().filter(i -> i.uuid.equals(uuid)).findFirst().orElse(null);
	}

	private static Object get(Object o, String... keys) {
		for (String k : keys) o = o instanceof Map ? ((Map<?, ?>) o).get(k) : null;
		return o;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int i = p.indexOf('=');
			if (!p.isEmpty()) q.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** The dotted field matches one of the |-separated patterns: * wildcards, !, >=, <=, >, <. */
	private static boolean field(Map<String, Object> json, String key, String patterns) {
		Object v = get(json, key.split("\\."));
		Collection<?> values = v instanceof Collection ? (Collection<?>) v : v == null ? List.of() : List.of(v);
		for (String p : patterns.split("\\|")) {
			for (Object value : values) if (one(String.valueOf(value), p)) return true;
		}
		return false;
	}

	private static boolean one(String value, String p) {
		if (p.startsWith("!")) return !one(value, p.substring(1));
		for (String op : new String[] {">=", "<=", ">", "<"}) {
			if (p.startsWith(op)) {
				Integer c = compare(value, p.substring(op.length()));
				return c == null || (c == 0 ? op.endsWith("=") : c > 0 == op.startsWith(">"));
			}
		}
		return value.toLowerCase().matches("\\Q" + p.toLowerCase().replace("*", "\\E.*\\Q") + "\\E");
	}

	/** Numbers, or times to the second (yyyy-MM-ddTHH:mm:ss, the zone ignored); null: not comparable, so it matches. */
	private static Integer compare(String a, String b) {
		try {
			return Long.compare(Long.parseLong(a), Long.parseLong(b));
		} catch (NumberFormatException e) {
			try {
				return LocalDateTime.parse(a.substring(0, 19)).compareTo(LocalDateTime.parse(b.substring(0, 19)));
			} catch (RuntimeException e2) {
				return null;
			}
		}
	}
}
