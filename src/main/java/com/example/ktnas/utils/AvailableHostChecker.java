/*
 * Tracks which backend hosts answered a heartbeat and hands out a random live one.
 * checkConfigHostAvailable opens an SSH connection through JschConnect and runs a script on the
 * host. It records true or false for that host in a shared concurrent map. getAvailableBackendHost
 * reads the same map, so only hosts that have been checked at least once can ever be returned.
 */
package com.example.ktnas.utils;

import com.example.ktnas.domain.BackendHost;
import com.example.ktnas.dto.self.self.BackendHostDTO;
import com.example.ktnas.repository.BackendHostJpaRepository;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class AvailableHostChecker {
	@Autowired
	private BackendHostJpaRepository backendHostJpaRepository;

	@Autowired
	@Qualifier("customThreadPool")
	private Executor executor;

	/**
	 * Maps each host to its last heartbeat result; hosts never checked have no entry at all.
	 */
	private final Map<BackendHost, Boolean> availableConfigHost = new ConcurrentHashMap<>();
	private final String IS_ALIVE = "success"; //healthcheck result expected from the heartbeat script.
	private final boolean AVAILABLE = true;
	private final boolean DIS_AVAILABLE = false;
	private final String HEART_BEAT_CONFIG="/root/test.sh";

	// Runs the heartbeat script on the host and records whether it answered as alive.
	private void checkConfigHostAvailable(BackendHost backendHost) {
		try {
			BackendHostDTO backendHostDTO=BackendHostDTO.from(backendHost);
			JschConnect session = new JschConnect(backendHostDTO);
			String result = session.command(HEART_BEAT_CONFIG);
			// Trimming drops the trailing newline of the script output, so "success\n" still
			// counts as alive.
			if (result.trim().equals(IS_ALIVE)) {
				setStatusToMap(backendHost, AVAILABLE);
			} else {
				setStatusToMap(backendHost, DIS_AVAILABLE);
			}
		} catch (Exception e) {
			// Any failure, including a connection error thrown by the JschConnect constructor,
			// marks the host unavailable instead of propagating.
			setStatusToMap(backendHost, DIS_AVAILABLE);
		}
	}

	/**
	 * Both branches end the same way: the host's entry holds the new status, whether it was new or
	 * replaced.
	 */
	private void setStatusToMap(BackendHost backendHost, boolean status) {
		if (availableConfigHost.containsKey(backendHost)) {
			availableConfigHost.replace(backendHost, status);
		} else {
			availableConfigHost.put(backendHost, status);
		}
	}

	public BackendHost getAvailableBackendHost() {
		List<BackendHost> availableList = this.availableConfigHost.keySet()
			.stream()
			.filter((backendHost) -> (availableConfigHost.get(backendHost)).equals(AVAILABLE))
			.collect(Collectors.toList());

		// Shuffling spreads picks randomly over live hosts instead of always returning the same
		// one.
		Collections.shuffle(availableList);
		try {
			// With no live host, get(0) throws, and the catch turns that into null, which callers
			// must handle.
			return availableList.get(0);
		} catch (Exception e) {
			return null;
		}
	}
}
