package com.example.ktnas;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import netappstandin.Model;
import netappstandin.NetAppStandIn;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Jobs that reach the storage: the NetApp stand-in runs in process on 127.0.0.2 and a backend host
 * of a fresh zone points at it. Each test works on a share network of its own.
 */
public abstract class StorageTestBase extends ApiTestBase {
    protected static final NetAppStandIn STAND_IN = NetAppStandIn.start("127.0.0.2");
    // share networks of different tests never share a vlan, so their ports never collide
    private static final AtomicInteger NEXT_VLAN_ID = new AtomicInteger(100);

    protected String zone;
    protected final String project = unique("project");
    protected final String netId = unique("net");
    protected final String svm = "kt_" + netId.replace('-', '_');
    protected final String vlanId = nextVlanId();
    protected String backendHostId;
    protected String shareNetworkId;

    protected static String nextVlanId() {
        return String.valueOf(NEXT_VLAN_ID.getAndIncrement());
    }

    protected Model storage() {
        return STAND_IN.model();
    }

    protected String base() {
        return "/v1/" + project + "/" + zone;
    }

    /** Registers a backend host of the given disk type and the project's share network. */
    protected void setUpProject(String diskType) {
        zone = createZone();
        backendHostId = (String) call(HttpMethod.POST, "/v1/backend-hosts", Map.of("hostName", "netapp", "backendIp", STAND_IN.ip(),
                "cliAccountId", "admin", "cliPassword", "pw", "apiAccountId", "admin", "apiPassword", "pw",
                "portName", "e0c", "nasDiskType", diskType, "availabilityZone", zone)).getBody().get("backendHostId");
        shareNetworkId = createShareNetwork(project, zone, netId, vlanId, "10.1.2.0/24");
    }

    protected Map<String, Object> volumeRequest(String protocol, String diskType) {
        return new HashMap<>(Map.of("userVolumeName", "vol", "shareNetworkId", shareNetworkId, "protocol", protocol,
                "nasDiskType", diskType, "usagePlanType", "monthly", "sizeGiga", 10,
                "startIp", "10.1.2.10", "endIp", "10.1.2.40"));
    }

    /** Posts a volume, checks the 202 CREATING answer and waits until the pipeline made it ACTIVE. */
    protected String createVolume(Map<String, Object> request) {
        ResponseEntity<Map> created = call(HttpMethod.POST, base() + "/volumes", request);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.ACCEPTED);
        assertThat(created.getBody().get("volumeStatus")).isEqualTo("CREATING");
        String id = (String) created.getBody().get("id");
        assertThat(waitForStatus(id, "ACTIVE")).isEqualTo("ACTIVE");
        return id;
    }

    /** Polls the volume list until the volume has the status (null: is gone), is in ERROR, or time runs out. */
    protected String waitForStatus(String volumeId, String status) {
        String current = null;
        for (int i = 0; i < 120; i++) {
            List<Map> volumes = (List<Map>) call(HttpMethod.GET, base() + "/volumes?size=1000", null).getBody().get("content");
            current = volumes.stream().filter(v -> volumeId.equals(v.get("id"))).map(v -> (String) v.get("volumeStatus"))
                    .findAny().orElse(null);
            if (Objects.equals(status, current) || "ERROR".equals(current)) {
                return current;
            }
            sleep(500);
        }
        return current;
    }

    protected static String volumeName(String volumeId) {
        return "volume_" + volumeId.replace('-', '_');
    }

    /** Polls every 250 ms, for 20 s at the most, until done answers true. */
    protected static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            sleep(250);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
