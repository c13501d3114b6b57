package com.example.ktnas;

import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Runs the service on a random port over an in-memory database; tests call it over HTTP.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:h2:mem:ktnas;DB_CLOSE_DELAY=-1")
public abstract class ApiTestBase {

    @Autowired
    protected TestRestTemplate http;

    protected ResponseEntity<Map> call(HttpMethod method, String url, Object body) {
        return http.exchange(url, method, body == null ? null : new HttpEntity<>(body), Map.class);
    }

    /** Some deletes answer a plain text body, so the status alone is read. */
    protected HttpStatus delete(String url) {
        return http.exchange(url, HttpMethod.DELETE, null, String.class).getStatusCode();
    }

    protected static String unique(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Creates a zone and returns its name. */
    protected String createZone() {
        String name = unique("az");
        call(HttpMethod.POST, "/v1/availability-zones", Map.of("availabilityZoneName", name));
        return name;
    }

    /** Creates a share network (and so the project's NAS user) and returns its id. */
    protected String createShareNetwork(String projectId, String zone, String netId, String vlanId, String cidr) {
        return (String) call(HttpMethod.POST, "/v1/" + projectId + "/" + zone + "/share-networks",
                Map.of("neutronNetworkId", netId, "vlanId", vlanId, "cidr", cidr)).getBody().get("id");
    }
}
