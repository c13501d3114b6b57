/*
 * Exercises the admin endpoints for availability zones, backend hosts and storage machine records
 * over HTTP. Each test creates a record, reads it back by id and in a list, checks the validation
 * and conflict answers, and deletes it. Lists are fetched with size=1000 so the new record shows
 * up on the first page even when other tests have left records in the shared in-memory database.
 */
package com.example.ktnas;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class AdminApiTest extends ApiTestBase {

    @Test
    void availabilityZoneCreateListDetailDelete() {
        // The random suffix keeps the name from clashing with zones that other tests create in the
        // same database.
        String name = unique("az");
        ResponseEntity<Map> created = call(HttpMethod.POST, "/v1/availability-zones", Map.of("availabilityZoneName", name));
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The create answer carries the id as availabilityZoneId, but list rows carry it as id, as
        // checked below.
        String id = (String) created.getBody().get("availabilityZoneId");

        assertThat(call(HttpMethod.GET, "/v1/availability-zones/" + id, null).getBody().get("availabilityZoneName")).isEqualTo(name);
        List<Map> content = (List<Map>) call(HttpMethod.GET, "/v1/availability-zones?size=1000", null).getBody().get("content");
        assertThat(content).anyMatch(z -> id.equals(z.get("id")));

        // Posting the same name a second time must be refused with 400 and this exact duplicate
        // message.
        ResponseEntity<Map> duplicate = call(HttpMethod.POST, "/v1/availability-zones", Map.of("availabilityZoneName", name));
        assertThat(duplicate.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(duplicate.getBody().get("message")).isEqualTo("availability zone " + name + " is already exist");
        // An empty name fails validation. Only the fixed prefix of the message is checked, because
        // the field details follow it.
        ResponseEntity<Map> invalid = call(HttpMethod.POST, "/v1/availability-zones", Map.of("availabilityZoneName", ""));
        assertThat(invalid.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((String) invalid.getBody().get("message")).startsWith("Wrong Request Parameters. (");

        assertThat(delete("/v1/availability-zones/" + id)).isEqualTo(HttpStatus.OK);
        // Once the zone is deleted, the detail lookup answers 404 rather than 400.
        assertThat(call(HttpMethod.GET, "/v1/availability-zones/" + id, null).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void availabilityZoneWithShareNetworkIsNotDeleted() {
        // createZone returns only the name, so the zone's id is found through the list further
        // down.
        String zone = createZone();
        createShareNetwork(unique("project"), zone, unique("net"), "100", "10.0.0.0/24");
        Map zoneRow = ((List<Map>) call(HttpMethod.GET, "/v1/availability-zones?size=1000", null).getBody().get("content"))
                .stream().filter(z -> zone.equals(z.get("availabilityZoneName"))).findAny().get();
        // A zone that still holds a share network must not be deleted.
        assertThat(delete("/v1/availability-zones/" + zoneRow.get("id"))).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void backendHostCreateListDetailDelete() {
        String zone = createZone();
        // A mutable copy, so the later steps can blank the host name and then swap the zone on the
        // same body.
        Map<String, Object> body = new HashMap<>(Map.of("hostName", "netapp1", "backendIp", "127.0.0.9", "cliAccountId", "admin",
                "cliPassword", "pw", "apiAccountId", "admin", "apiPassword", "pw", "portName", "e0c",
                "nasDiskType", "HDD", "availabilityZone", zone));
        String id = (String) call(HttpMethod.POST, "/v1/backend-hosts", body).getBody().get("backendHostId");

        Map detail = call(HttpMethod.GET, "/v1/backend-hosts/" + id, null).getBody();
        assertThat(detail.get("backendIp")).isEqualTo("127.0.0.9");
        assertThat(detail.get("availabilityZoneName")).isEqualTo(zone);
        // Passwords are write-only: neither the detail answer nor any list row may carry them.
        assertThat(detail).doesNotContainKeys("cliPassword", "apiPassword");
        assertThat((List<Map>) call(HttpMethod.GET, "/v1/backend-hosts?size=1000", null).getBody().get("content"))
                .anyMatch(h -> id.equals(h.get("id"))).allMatch(h -> !h.containsKey("cliPassword") && !h.containsKey("apiPassword"));
        assertThat(delete("/v1/backend-hosts/" + id)).isEqualTo(HttpStatus.OK);
        assertThat(call(HttpMethod.GET, "/v1/backend-hosts/" + id, null).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);

        // Blanking the required host name must fail validation.
        body.put("hostName", "");
        ResponseEntity<Map> invalid = call(HttpMethod.POST, "/v1/backend-hosts", body);
        assertThat(invalid.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((String) invalid.getBody().get("message")).startsWith("Wrong Request Parameters. (");

        body.put("hostName", "netapp1");
        // A zone name that was never created is refused with 400.
        body.put("availabilityZone", unique("nozone"));
        assertThat(call(HttpMethod.POST, "/v1/backend-hosts", body).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void storageMachineInfoCreateListDetailDelete() {
        // storageName is the required field that is removed below to trigger the validation
        // message.
        Map<String, Object> body = new HashMap<>(Map.of("storageName", "FAS", "storageVersion", "9.8",
                "innerProcessVersion", "1.0", "memo", "rack 3"));
        ResponseEntity<Map> created = call(HttpMethod.POST, "/v1/storages", body);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        // Unlike zones and hosts, the storage create answer carries its id as plain id.
        String id = (String) created.getBody().get("id");

        assertThat(call(HttpMethod.GET, "/v1/storages/" + id, null).getBody().get("storageName")).isEqualTo("FAS");
        assertThat((List<Map>) call(HttpMethod.GET, "/v1/storages?size=1000", null).getBody().get("content"))
                .anyMatch(s -> id.equals(s.get("id")));
        assertThat(delete("/v1/storages/" + id)).isEqualTo(HttpStatus.OK);

        body.remove("storageName");
        ResponseEntity<Map> invalid = call(HttpMethod.POST, "/v1/storages", body);
        assertThat(invalid.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // Here the whole message is checked, including the name of the missing field.
        assertThat(invalid.getBody().get("message")).isEqualTo("Wrong Request Parameters. (storageName is required)");
    }
}
