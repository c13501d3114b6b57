package com.example.ktnas;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import netappstandin.Model;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class InitiatorApiTest extends StorageTestBase {

    /**
     * Sent as iqn, and expected both inside the igroup and as iqnName in the list.
     */
    private static final String IQN = "iqn.2024-01.com.example:host1";

    private Model.Igroup linuxIgroup() {
        // The igroup name is built from the test's network id and the upper-case OS type, matching
        // the igroup made with the iSCSI volume.
        return Model.find(storage().igroups, "igroup_" + netId + "_LINUX", svm);
    }

    @Test
    void initiatorCreateListDetailDelete() {
        setUpProject("HDD");
        Map<String, Object> volume = volumeRequest("iSCSI", "HDD");
        volume.put("lunOsType", "LINUX");
        createVolume(volume);
        String initiators = base() + "/initiators";

        // lunOsType is sent in lower case, while the detail answer reports it as LINUX.
        ResponseEntity<Map> created = call(HttpMethod.POST, initiators, Map.of("initiatorName", "host1", "iqn", IQN, "lunOsType", "linux"));
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.ACCEPTED);
        String id = (String) created.getBody().get("id");
        waitUntil(() -> linuxIgroup().initiators.contains(IQN));
        assertThat(linuxIgroup().initiators).containsExactly(IQN);

        // The initiator list is a plain JSON array rather than a page, so it is read as a List.
        List<Map> list = http.exchange(initiators, HttpMethod.GET, null, List.class).getBody();
        assertThat(list).extracting(m -> m.get("iqnName")).containsExactly(IQN);
        Map detail = call(HttpMethod.GET, initiators + "/" + id, null).getBody();
        assertThat(detail.get("alias")).isEqualTo("host1");
        assertThat(detail.get("lunOsType")).isEqualTo("LINUX");

        assertThat(delete(initiators + "/" + id)).isEqualTo(HttpStatus.OK);
        // the row goes when the async delete commits, after the igroups were handled
        waitUntil(() -> call(HttpMethod.GET, initiators + "/" + id, null).getStatusCode() != HttpStatus.OK);
        // Once the row is gone, the detail lookup answers 400 rather than 404.
        assertThat(call(HttpMethod.GET, initiators + "/" + id, null).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(linuxIgroup().initiators).isEmpty();
    }

    @Test
    void initiatorIsDeletedWhenTheSvmHasNoIgroups() {
        setUpProject("HDD");
        // An NFS volume creates the svm but no igroups.
        createVolume(volumeRequest("NFS", "HDD"));
        String initiators = base() + "/initiators";
        String id = (String) call(HttpMethod.POST, initiators, Map.of("initiatorName", "host1", "iqn", IQN, "lunOsType", "linux")).getBody().get("id");
        // Waits for the asynchronous create to commit before deleting.
        waitUntil(() -> call(HttpMethod.GET, initiators + "/" + id, null).getStatusCode() == HttpStatus.OK);

        assertThat(delete(initiators + "/" + id)).isEqualTo(HttpStatus.OK);
        waitUntil(() -> http.exchange(initiators, HttpMethod.GET, null, List.class).getBody().isEmpty());
        assertThat(http.exchange(initiators, HttpMethod.GET, null, List.class).getBody()).isEmpty();
    }

    @Test
    void invalidLunOsTypeIsRefused() {
        setUpProject("HDD");
        // solaris is not an accepted OS type, so the request fails validation.
        ResponseEntity<Map> refused = call(HttpMethod.POST, base() + "/initiators", Map.of("initiatorName", "host1", "iqn", IQN, "lunOsType", "solaris"));
        assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((String) refused.getBody().get("message")).startsWith("Wrong Request Parameters. (");
    }
}
