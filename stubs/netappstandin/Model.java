// Stand-in for the NetApp storage device, not the real device: the in-memory model that its REST
// side (Rest) and its CLI side (Cli) share. The lists are public so that tests can check them.
package netappstandin;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the device holds; changes are made holding this object's lock. Sizes are in bytes. A
 * volume's used space is {@link Volume#used} (3 MiB when made, the parent's for a clone; a test may
 * set it) plus its space-reserved LUNs; available is size minus used. Guarantee starts as "none".
 */
public class Model {
	public static final long NEW_VOLUME_USED = 3L << 20;

	/** An object of the device; opts holds the CLI options it was made with. */
	public static class Item {
		public final String uuid = UUID.randomUUID().toString();
		public final String name;
		public final Svm svm;
		public final Map<String, Object> opts = new ConcurrentHashMap<>();

		Item(String name, Svm svm) {
			this.name = name;
			this.svm = svm;
		}

		/** The REST record: uuid, name, svm and the options (with _ for -). */
		Map<String, Object> json(Model m) {
			Map<String, Object> j = base();
			opts.forEach((k, v) -> j.putIfAbsent(k.replace('-', '_'), v));
			return j;
		}

		Map<String, Object> base() {
			Map<String, Object> j = map("uuid", uuid, "name", name);
			if (svm != null) j.put("svm", map("name", svm.name, "uuid", svm.uuid));
			return j;
		}
	}

	public static class Svm extends Item {
		public boolean nfs, iscsi;
		public String cifsServer;

		Svm(String name) {
			super(name, null);
		}

		@Override
		Map<String, Object> json(Model m) {
			Map<String, Object> j = super.json(m);
			j.put("nfs", map("enabled", nfs));
			j.put("iscsi", map("enabled", iscsi));
			j.put("cifs", map("enabled", cifsServer != null, "name", cifsServer));
			return j;
		}
	}

	public static class Aggregate extends Item {
		public final long size;

		Aggregate(String name, long size) {
			super(name, null);
			this.size = size;
		}

		public long available(Model m) {
			return size - m.volumes.stream().filter(v -> v.aggregate == this).mapToLong(v -> v.size).sum();
		}

		@Override
		Map<String, Object> json(Model m) {
			Map<String, Object> j = base();
			long a = available(m);
			j.put("space", map("block_storage", map("size", size, "available", a, "used", size - a)));
			return j;
		}
	}

	public static class Volume extends Item {
		public long size, used = NEW_VOLUME_USED;
		public Aggregate aggregate;
		public String guarantee = "none", junction, parent, parentSnapshot;
		public boolean compaction = true, crossDedupe = true;
		public Item qos;
		public final List<Item> snapshots = new CopyOnWriteArrayList<>();

		Volume(String name, Svm svm) {
			super(name, svm);
		}

		@Override
		Map<String, Object> json(Model m) {
			Map<String, Object> j = base();
			long u = m.used(this);
			j.put("size", size);
			j.put("state", "online");
			j.put("aggregates", List.of(map("name", aggregate.name, "uuid", aggregate.uuid)));
			j.put("nas", map("path", junction, "security_style", opts.getOrDefault("security-style", "unix")));
			j.put("guarantee", map("type", guarantee));
			j.put("efficiency", map("compaction", compaction ? "inline" : "none", "cross_volume_dedupe", crossDedupe ? "inline" : "none"));
			j.put("space", map("size", size, "available", size - u, "used", u));
			j.put("qos", map("policy", qos == null ? null : map("name", qos.name, "uuid", qos.uuid)));
			j.put("clone", map("is_flexclone", parent != null, "parent_volume", map("name", parent), "parent_snapshot", map("name", parentSnapshot)));
			return j;
		}
	}

	public static class Igroup extends Item {
		public final List<String> initiators = new CopyOnWriteArrayList<>();

		Igroup(String name, Svm svm) {
			super(name, svm);
		}

		@Override
		Map<String, Object> json(Model m) {
			Map<String, Object> j = super.json(m);
			j.put("initiators", initiators.stream().map(i -> map("name", i)).toList());
			return j;
		}
	}

	public static class Share extends Item {
		public final String path;
		/** user or group to permission, e.g. "bob" to "Full_Control". */
		public final Map<String, String> access = new ConcurrentHashMap<>();

		Share(String name, Svm svm, String path) {
			super(name, svm);
			this.path = path;
		}
	}

	public final List<Item> nodes = new CopyOnWriteArrayList<>();
	public final List<Aggregate> aggregates = new CopyOnWriteArrayList<>();
	public final List<Item> ipspaces = new CopyOnWriteArrayList<>();
	public final List<Item> broadcastDomains = new CopyOnWriteArrayList<>();
	/** VLAN ports, one per node; opts: node, broadcast-domain, ipspace. */
	public final List<Item> ports = new CopyOnWriteArrayList<>();
	public final List<Svm> svms = new CopyOnWriteArrayList<>();
	/** Network interfaces; opts: the CLI options and services (data_nfs, data_cifs or data_iscsi). */
	public final List<Item> lifs = new CopyOnWriteArrayList<>();
	public final List<Item> exportRules = new CopyOnWriteArrayList<>();
	public final List<Volume> volumes = new CopyOnWriteArrayList<>();
	public final List<Item> qosPolicies = new CopyOnWriteArrayList<>();
	public final List<Igroup> igroups = new CopyOnWriteArrayList<>();
	/** LUNs named by path; opts: volume, size (bytes), ostype, igroup once mapped. */
	public final List<Item> luns = new CopyOnWriteArrayList<>();
	public final List<Share> cifsShares = new CopyOnWriteArrayList<>();
	/** CIFS local users; opts: password. */
	public final List<Item> cifsUsers = new CopyOnWriteArrayList<>();
	/** EMS events; opts: message (name, severity), log_message, time. */
	public final List<Item> events = new CopyOnWriteArrayList<>();
	/** Jobs by uuid; each is done when made. */
	public final Map<String, Map<String, Object>> jobs = new ConcurrentHashMap<>();
	private final AtomicInteger jobNumber = new AtomicInteger(100);

	public Model() {
		clear();
	}

	/** Back to a new cluster: two nodes, a 100 TiB aggregate on each, the Default ipspace. */
	public synchronized void clear() {
		all().forEach(List::clear);
		jobs.clear();
		for (int i = 1; i <= 2; i++) {
			nodes.add(new Item("cluster1-0" + i, null));
			aggregates.add(new Aggregate("aggr1_0" + i, 100L << 40));
		}
		ipspaces.add(new Item("Default", null));
	}

	List<List<? extends Item>> all() {
		return Arrays.asList(nodes, aggregates, ipspaces, broadcastDomains, ports, svms, lifs, exportRules, volumes,
				qosPolicies, igroups, luns, cifsShares, cifsUsers, events);
	}

	public Svm svm(String name) {
		return find(svms, name, null);
	}

	public Volume volume(String svm, String name) {
		return find(volumes, name, svm);
	}

	/** The first item with this name (any case), in the named svm unless svm is null. */
	public static <T extends Item> T find(List<T> list, String name, String svm) {
		return list.stream().filter(t -> t.name.equalsIgnoreCase(name) && (svm == null || t.svm != null && t.svm.name.equals(svm)))
				.findFirst().orElse(null);
	}

	public long used(Volume v) {
		long u = v.used;
		for (Item l : luns) {
			if (l.svm == v.svm && v.name.equals(l.opts.get("volume")) && !"disabled".equals(l.opts.get("space-reserve"))) u += (Long) l.opts.get("size");
		}
		return Math.min(u, v.size);
	}

	/** Removes it and what is in it: an svm's objects, a volume's LUNs. */
	void remove(Item it) {
		for (List<? extends Item> l : all()) {
			l.remove(it);
			l.removeIf(x -> x.svm == it);
		}
		if (it instanceof Volume) luns.removeIf(l -> l.svm == it.svm && it.name.equals(l.opts.get("volume")));
		volumes.forEach(v -> v.qos = v.qos == it ? null : v.qos);
	}

	void event(String name, String logMessage) {
		Item e = new Item(name, null);
		e.opts.putAll(map("index", events.size() + 1, "time", now(), "log_message", logMessage,
				"message", map("name", name, "severity", "information")));
		events.add(e);
	}

	/** Records a finished job; answers its uuid. */
	String job(String description) {
		String u = UUID.randomUUID().toString();
		jobs.put(u, map("uuid", u, "description", description, "state", "success", "code", 0, "message", "success", "end_time", now()));
		return u;
	}

	int jobNumber() {
		return jobNumber.incrementAndGet();
	}

	static String now() {
		return OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
	}

	/** "100G", "110.00000000000001G", "500m", "2048" (bytes) to bytes. */
	static long bytes(String s) {
		Matcher x = Pattern.compile("(?i)([0-9.]+)([kmgtp]?)b?").matcher(s.trim());
		if (!x.matches()) throw new IllegalArgumentException("Invalid size \"" + s + "\".");
		return (long) (Double.parseDouble(x.group(1)) * Math.pow(2, 10 * " kmgtp".indexOf((x.group(2) + " ").toLowerCase().charAt(0))));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
