package com.example.ktnas;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The extension supplies the CapturedOutput parameter, so a test can read what the request logging
 * printed.
 */
@ExtendWith(OutputCaptureExtension.class)
class ShareNetworkApiTest extends ApiTestBase {

    @Test
    void shareNetworkCreateListDetailDelete(CapturedOutput output) {
        String zone = createZone();
        String project = unique("project");
        String base = "/v1/" + project + "/" + zone + "/share-networks";
        String netId = unique("net");
        ResponseEntity<Map> created = call(HttpMethod.POST, base, Map.of("neutronNetworkId", netId, "vlanId", "101", "cidr", "192.168.10.0/26"));
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(created.getBody().get("subnetMask")).isEqualTo("255.255.255.192");
        String id = (String) created.getBody().get("id");
        // The request log must name the method and URL and print the body as JSON.
        assertThat(output).contains("POST Request - url : " + base).contains("Request Body : {").contains("\"neutronNetworkId\":\"" + netId + "\"");

        // The project is fresh and holds only this network, so the page contains exactly its id.
        assertThat((List<Map>) call(HttpMethod.GET, base + "?page=0&size=5", null).getBody().get("content"))
                .extracting(s -> s.get("id")).containsExactly(id);
        assertThat(call(HttpMethod.GET, base + "/" + id, null).getBody().get("neutronNetworkId")).isEqualTo(netId);
        assertThat(delete(base + "/" + id)).isEqualTo(HttpStatus.OK);
        // the project has no share network left in the zone, so the caller is refused
        assertThat(call(HttpMethod.GET, base + "/" + id, null).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void badCidrUnknownZoneAndUnknownProjectAnswer400() {
        String zone = createZone();
        String project = unique("project");
        // A CIDR without a prefix length is refused.
        ResponseEntity<Map> badCidr = call(HttpMethod.POST, "/v1/" + project + "/" + zone + "/share-networks",
                Map.of("neutronNetworkId", unique("net"), "vlanId", "102", "cidr", "10.0.0.0"));
        assertThat(badCidr.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);

        ResponseEntity<Map> unknownZone = call(HttpMethod.GET, "/v1/" + project + "/" + unique("nozone") + "/share-networks", null);
        assertThat(unknownZone.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // Only the suffix of the message is fixed; the zone name comes before it.
        assertThat((String) unknownZone.getBody().get("message")).endsWith("is not exist");

        ResponseEntity<Map> unknownProject = call(HttpMethod.GET, "/v1/" + unique("noproject") + "/" + zone + "/share-networks", null);
        // A project that has no share network in the zone is refused with 400.
        assertThat(unknownProject.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void apiDocumentationListsTheControllers() {
        // The docs listing must include both the admin paths and the project-scoped paths.
        String docs = http.getForObject("/v2/api-docs", String.class);
        assertThat(docs).contains("/v1/availability-zones", "/v1/{projectId}/{availabilityZoneName}/volumes");
        assertThat(http.getForEntity("/swagger-ui/index.html", String.class).getBody()).contains("swagger-ui");
        assertThat(http.getForEntity("/v1/no-such-path", String.class).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void testEchoAnswersFirstSubnet() {
        // The echo answers with the first entry of network.subnets as plain text.
        ResponseEntity<String> response = http.postForEntity("/test1",
                Map.of("network", Map.of("id", "n1", "subnets", List.of("subnet-a", "subnet-b"))), String.class);
        assertThat(response.getBody()).isEqualTo("subnet-a");
    }
}
