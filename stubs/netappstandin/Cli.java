// Stand-in for the NetApp storage device, not the real device: its CLI over SSH. An exec channel
// runs "cmd1;cmd2;...", prints the output (a failing command prints "Error: ..."), exits with 0.
package netappstandin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netappstandin.Model.Igroup;
import netappstandin.Model.Item;
import netappstandin.Model.Share;
import netappstandin.Model.Svm;
import netappstandin.Model.Volume;
import org.apache.sshd.server.command.AbstractCommandSupport;

final class Cli extends AbstractCommandSupport {
	private static final String ROW = "%-16s %-44s %-44s %s%n";
	private final Model m;
	private final StringBuilder r = new StringBuilder();
	private boolean afterCr;

	Cli(Model m, String line) {
		super(line, null);
		this.m = m;
	}

	@Override
	public void run() {
		try {
			for (String command : split(getCommand(), ";")) {
				r.setLength(0);
				try {
					execute(split(command, " \t\r\n"));
				} catch (IllegalStateException | IllegalArgumentException e) {
					r.append("Error: ").append(e.getMessage()).append('\n');
				}
				print(r.toString());
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			onExit(0);
		}
	}

	/** Splits at the separators outside double quotes, skipping empty parts; quotes stay only for ";". */
	static List<String> split(String s, String separators) {
		List<String> parts = new ArrayList<>();
		StringBuilder b = new StringBuilder();
		boolean quoted = false, any = false;
		for (char c : (s + separators.charAt(0)).toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				any = true;
				if (separators.equals(";")) b.append(c);
			} else if (quoted || separators.indexOf(c) < 0) {
				b.append(c);
			} else {
				if (any || !b.toString().isBlank()) parts.add(b.toString().trim());
				b.setLength(0);
				any = false;
			}
		}
		return parts;
	}

	/** Command words, then "-name value" pairs (a value may start with '-'). */
	private void execute(List<String> tokens) throws IOException {
		int i = 0;
		while (i < tokens.size() && !tokens.get(i).startsWith("-")) i++;
		String c = String.join(" ", tokens.subList(0, i)).toLowerCase();
		Map<String, String> a = new HashMap<>();
		for (; i < tokens.size(); i += 2) a.put(tokens.get(i).substring(1), i + 1 < tokens.size() ? tokens.get(i + 1) : "");
		c = c.startsWith("cifs ") ? "vserver " + c : c.startsWith("snapshot ") ? "volume " + c : c;
		if (c.equals("vserver cifs users-and-groups local-user create")) {
			synchronized (m) {
				if (Model.find(m.cifsUsers, need(a, "user-name"), svm(a).name) != null) throw fail("User \"" + a.get("user-name") + "\" already exists.");
			}
			// Any two equal lines are taken as the password, an empty line included; the device by
			// default holds CIFS local user passwords to its complexity rules and refuses ones
			// that fail them.
			String password = password("Enter the password: ", "Confirm the password: ");
			synchronized (m) {
				add(m.cifsUsers, new Item(a.get("user-name"), svm(a)), a).opts.put("password", password);
			}
		} else if (c.equals("vserver cifs users-and-groups local-user set-password")) {
			Item u;
			synchronized (m) {
				u = get(m.cifsUsers, need(a, "user-name"), svm(a).name, "User");
			}
			u.opts.put("password", password("Enter the new password: ", "Confirm the new password: "));
		} else {
			synchronized (m) {
				command(c, a);
			}
		}
	}

	private void command(String c, Map<String, String> a) {
		switch (c) {
			// The set command and the y and n answers are accepted and ignored, so a privilege
			// level asked for with set changes nothing here, whereas on the device set changes the
			// session's privilege level and what the later commands may do.
			case "", "set", "y", "n" -> {
			}
			case "network ipspace create" -> add(m.ipspaces, new Item(need(a, "ipspace"), null), a);
			case "network port vlan create" -> {
				String node = need(a, "node"), name = need(a, "vlan-name");
				get(m.nodes, node, null, "Node");
				if (port(node, name) != null) throw fail("Port \"" + node + ":" + name + "\" already exists.");
				m.ports.add(item(new Item(name, null), a));
			}
			case "network port broadcast-domain create" -> {
				ipspace(a);
				add(m.broadcastDomains, new Item(need(a, "broadcast-domain"), null), a);
			}
			case "network port broadcast-domain add-ports" -> {
				Item bd = get(m.broadcastDomains, need(a, "broadcast-domain"), null, "Broadcast domain");
				for (String np : need(a, "ports").split(",")) {
					String[] x = np.split(":", 2);
					Item p = x.length < 2 ? null : port(x[0], x[1]);
					if (p == null) throw fail("Port \"" + np + "\" does not exist.");
					p.opts.put("broadcast-domain", bd.name);
					p.opts.put("ipspace", ipspace(a));
				}
			}
			case "vserver create" -> {
				if (m.svm(need(a, "vserver")) != null) throw fail("The Vserver name is already used by another Vserver.");
				ipspace(a);
				add(m.svms, new Svm(a.get("vserver")), a);
				job();
			}
			case "vserver nfs create" -> svm(a).nfs = true;
			case "vserver iscsi create" -> svm(a).iscsi = true;
			case "vserver cifs create" -> svm(a).cifsServer = need(a, "cifs-server");
			case "vserver export-policy rule create" -> m.exportRules.add(item(new Item(a.getOrDefault("policyname", "default"), svm(a)), a));
			case "network interface create" -> {
				String node = need(a, "home-node"), port = need(a, "home-port");
				if (port(node, port) == null) throw fail("Port \"" + node + ":" + port + "\" does not exist.");
				Item lif = add(m.lifs, new Item(need(a, "lif"), svm(a)), a);
				boolean san = "iscsi".equals(a.get("data-protocol")) || a.getOrDefault("service-policy", "").contains("blocks");
				lif.opts.put("services", san ? List.of("data_iscsi") : List.of("data_nfs", "data_cifs"));
			}
			case "lun igroup create" -> add(m.igroups, new Igroup(need(a, "igroup"), svm(a)), a);
			case "lun igroup add" -> {
				Igroup g = get(m.igroups, need(a, "igroup"), svm(a).name, "Initiator group");
				if (!g.initiators.contains(need(a, "initiator"))) g.initiators.add(a.get("initiator"));
			}
			case "volume create" -> {
				Model.Aggregate aggr = get(m.aggregates, need(a, "aggregate"), null, "Aggregate");
				Volume v = new Volume(need(a, "volume"), svm(a));
				v.size = Model.bytes(need(a, "size"));
				// The whole requested size is checked against the aggregate's free space whatever
				// -space-guarantee says, and available() subtracts every volume's full size, so a
				// thin volume (guarantee none) that would overcommit the aggregate is refused
				// here, where the device accepts it.
				if (v.size > aggr.available(m)) throw fail("Aggregate \"" + aggr.name + "\" has not enough space.");
				v.aggregate = aggr;
				v.junction = a.get("junction-path");
				v.guarantee = a.getOrDefault("space-guarantee", v.guarantee);
				add(m.volumes, v, a);
				job();
			}
			case "volume mount" -> volume(a, "volume").junction = need(a, "junction-path");
			case "volume size" -> {
				Volume v = volume(a, "volume");
				long b = Model.bytes(need(a, "new-size"));
				if (b < m.used(v)) throw fail("The new size is smaller than the used space of volume \"" + v.name + "\".");
				if (b - v.size > v.aggregate.available(m)) throw fail("Aggregate \"" + v.aggregate.name + "\" has not enough space.");
				v.size = b;
				r.append("vol size: Volume \"").append(v.svm.name).append(':').append(v.name).append("\" size set to ").append(a.get("new-size")).append(".\n");
			}
			case "volume efficiency undo" -> {
				Volume v = volume(a, "volume");
				String where = " undone on volume " + v.name + " in Vserver " + v.svm.name + ".";
				if ("true".equals(a.get("data-compaction"))) {
					v.compaction = false;
					m.event("wafl.aggr.uncompact.complete", "Data compaction" + where);
				}
				if ("true".equals(a.get("cross-volume-dedupe"))) {
					v.crossDedupe = false;
					m.event("wafl.scan.br.redir.done", "Cross volume deduplication" + where);
				}
				r.append("The efficiency undo operation for volume \"").append(v.name).append("\" has started.\n");
			}
			case "volume snapshot create" -> {
				Volume v = volume(a, "volume");
				add(v.snapshots, new Item(need(a, "snapshot"), v.svm), a).opts.put("create_time", Model.now());
			}
			case "volume snapshot delete" -> {
				Volume v = volume(a, "volume");
				Item s = get(v.snapshots, need(a, "snapshot"), null, "Snapshot copy");
				if (m.volumes.stream().anyMatch(x -> v.name.equals(x.parent) && s.name.equals(x.parentSnapshot))) throw fail("Snapshot copy \"" + s.name + "\" is busy.");
				v.snapshots.remove(s);
			}
			case "volume snapshot show" -> {
				for (Volume v : m.volumes) {
					for (Item s : v.snapshots) {
						if (is(a, "vserver", v.svm.name) && is(a, "volume", v.name) && is(a, "snapshot", s.name)) {
							r.append(String.format(ROW, v.svm.name, v.name, s.name, s.opts.get("create_time")));
						}
					}
				}
				r.insert(0, r.length() == 0 ? "There are no entries matching your query.\n" : String.format(ROW, "Vserver", "Volume", "Snapshot", "Create Time"));
			}
			case "volume clone create" -> {
				Svm s = svm(a);
				Volume p = m.volume(a.getOrDefault("parent-vserver", s.name), need(a, "parent-volume"));
				if (p == null) throw fail("Volume \"" + a.get("parent-volume") + "\" does not exist.");
				String snap = a.get("parent-snapshot");
				if (snap != null) get(p.snapshots, snap, null, "Snapshot copy");
				Volume v = new Volume(need(a, "flexclone"), s);
				v.opts.putAll(p.opts);
				v.size = p.size;
				v.used = p.used;
				v.aggregate = p.aggregate;
				v.guarantee = p.guarantee;
				v.junction = a.get("junction-path");
				v.parent = p.name;
				v.parentSnapshot = snap;
				add(m.volumes, v, a);
				job();
			}
			case "volume clone split start" -> {
				Volume v = volume(a, "flexclone");
				if (v.parent == null) throw fail("Volume \"" + v.name + "\" is not a clone.");
				v.parent = v.parentSnapshot = null;
				job();
			}
			case "lun create" -> {
				Svm s = svm(a);
				String[] p = need(a, "path").split("/");
				Volume v = p.length == 4 ? m.volume(s.name, p[2]) : null;
				if (v == null) throw fail("Path \"" + a.get("path") + "\" is not in a volume.");
				long size = Model.bytes(need(a, "size"));
				if (size > v.size - m.used(v)) throw fail("Volume \"" + v.name + "\" has not enough space.");
				Item lun = add(m.luns, new Item(a.get("path"), s), a);
				lun.opts.put("volume", v.name);
				lun.opts.put("size", size);
			}
			case "lun mapping create" -> {
				Item lun = get(m.luns, need(a, "path"), svm(a).name, "LUN");
				Igroup g = get(m.igroups, need(a, "igroup"), lun.svm.name, "Initiator group");
				if (lun.opts.putIfAbsent("igroup", g.name) != null) throw fail("LUN \"" + lun.name + "\" is already mapped.");
			}
			case "vserver cifs share create" -> {
				Svm s = svm(a);
				String path = need(a, "path");
				if (s.cifsServer == null) throw fail("Vserver \"" + s.name + "\" has no CIFS server.");
				if (!path.equals("/") && m.volumes.stream().noneMatch(v -> v.svm == s && path.equals(v.junction))) throw fail("Path \"" + path + "\" does not exist.");
				add(m.cifsShares, new Share(need(a, "share-name"), s, path), a);
			}
			case "vserver cifs share delete" -> m.cifsShares.remove(get(m.cifsShares, need(a, "share-name"), svm(a).name, "Share"));
			case "vserver cifs share access-control create" -> {
				Share sh = get(m.cifsShares, need(a, "share"), svm(a).name, "Share");
				String who = need(a, "user-or-group");
				if (!who.equalsIgnoreCase("Everyone")) get(m.cifsUsers, who, sh.svm.name, "User");
				if (sh.access.putIfAbsent(who, a.getOrDefault("permission", "Full_Control")) != null) throw fail("\"" + who + "\" already has access.");
			}
			case "vserver cifs share access-control delete" -> {
				Share sh = get(m.cifsShares, need(a, "share"), svm(a).name, "Share");
				if (sh.access.remove(need(a, "user-or-group")) == null) throw fail("\"" + a.get("user-or-group") + "\" has no access.");
			}
			case "vserver cifs users-and-groups local-user delete" -> m.cifsUsers.remove(get(m.cifsUsers, need(a, "user-name"), svm(a).name, "User"));
			case "qos policy-group create" -> add(m.qosPolicies, new Item(need(a, "policy-group"), svm(a)), a);
			default -> throw new IllegalStateException("\"" + c + "\" is not a recognized command");
		}
	}

	/** Prompts for a password and its confirmation (lines end with \n, \r or \r\n). */
	private String password(String enter, String confirm) throws IOException {
		print(enter);
		String p = readLine();
		print("\n" + confirm);
		String q = readLine();
		print("\n");
		if (p == null || q == null) throw fail("No password was entered.");
		if (!p.equals(q)) throw fail("The passwords do not match.");
		return p;
	}

	private String readLine() throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = getInputStream().read()) >= 0; ) {
			if (c == '\n' && afterCr && b.length() == 0) {
				afterCr = false;
			} else if (c == '\n' || c == '\r') {
				afterCr = c == '\r';
				return b.toString();
			} else {
				b.append((char) c);
			}
		}
		return b.length() > 0 ? b.toString() : null;
	}

	private static boolean is(Map<String, String> a, String key, String name) {
		return !a.containsKey(key) || a.get(key).equalsIgnoreCase(name);
	}

	private static <T extends Item> T item(T it, Map<String, String> a) {
		it.opts.putAll(a);
		return it;
	}

	/** Adds it with the options unless its name is taken (in its svm). */
	private static <T extends Item> T add(List<T> list, T it, Map<String, String> a) {
		if (Model.find(list, it.name, it.svm == null ? null : it.svm.name) != null) throw fail("\"" + it.name + "\" already exists.");
		list.add(item(it, a));
		return it;
	}

	private static <T extends Item> T get(List<T> list, String name, String svm, String what) {
		T t = Model.find(list, name, svm);
		if (t == null) throw fail(what + " \"" + name + "\" does not exist.");
		return t;
	}

	private void job() {
		r.append("[Job ").append(m.jobNumber()).append("] Job succeeded: Successful\n");
	}

	private Item port(String node, String name) {
		return m.ports.stream().filter(p -> p.name.equals(name) && node.equals(p.opts.get("node"))).findFirst().orElse(null);
	}

	private String ipspace(Map<String, String> a) {
		return get(m.ipspaces, a.getOrDefault("ipspace", "Default"), null, "IPspace").name;
	}

	private Svm svm(Map<String, String> a) {
		return get(m.svms, need(a, "vserver"), null, "Vserver");
	}

	private Volume volume(Map<String, String> a, String key) {
		return get(m.volumes, need(a, key), svm(a).name, "Volume");
	}

	private static String need(Map<String, String> a, String key) {
		String v = a.get(key);
		if (v == null || v.isEmpty()) throw new IllegalArgumentException("Missing value for -" + key + ".");
		return v;
	}

	private static IllegalStateException fail(String why) {
		return new IllegalStateException("command failed: " + why);
	}

	private void print(String s) throws IOException {
		getOutputStream().write(s.getBytes(StandardCharsets.UTF_8));
		getOutputStream().flush();
	}
}
