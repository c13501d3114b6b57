package com.example.ktnas;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import netappstandin.Model;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class VolumeApiTest extends StorageTestBase {

    @Test
    void nfsVolumeIsProvisionedOnTheStorage() {
        setUpProject("HDD");
        String id = createVolume(volumeRequest("NFS", "HDD"));

        Model.Svm vserver = storage().svm(svm);
        assertThat(vserver).isNotNull();
        assertThat(vserver.nfs).isTrue();
        // The svm's single export rule lets in the share network's CIDR.
        assertThat(storage().exportRules).filteredOn(r -> r.svm == vserver).extracting(r -> r.opts.get("clientmatch")).containsExactly("10.1.2.0/24");
        // The VLAN port joins the backend host's port e0c and this test's VLAN id, which differs
        // from test to test.
        assertThat(storage().ports).extracting(p -> p.name).contains("e0c-" + vlanId);
        assertThat(storage().ipspaces).extracting(i -> i.name).contains("ipspace_" + netId);
        assertThat(storage().broadcastDomains).extracting(b -> b.name).contains("domain_" + netId);
        // Two lifs are made on the svm from the request's startIp to endIp range.
        assertThat(storage().lifs).filteredOn(l -> l.svm == vserver).hasSize(2);
        Model.Volume volume = storage().volume(svm, volumeName(id));
        assertThat(volume.junction).isEqualTo("/" + volumeName(id));
        // 10L << 30 is 10 GiB in bytes, from sizeGiga 10.
        assertThat(volume.size).isEqualTo(10L << 30);
        assertThat(volume.qos.name).isEqualTo("pg_" + id);
    }

    @Test
    void cifsVolumeGetsCifsServerAndShare() {
        setUpProject("HDD");
        String id = createVolume(volumeRequest("CIFS", "HDD"));

        assertThat(storage().svm(svm).cifsServer).isNotNull();
        assertThat(storage().cifsShares).filteredOn(s -> s.svm == storage().svm(svm))
                .extracting(s -> s.path).contains("/" + volumeName(id));
    }

    @Test
    void iscsiVolumeGetsIgroupsLunAndMapping() {
        setUpProject("HDD");
        Map<String, Object> request = volumeRequest("iSCSI", "HDD");
        request.put("lunOsType", "LINUX");
        String id = createVolume(request);

        // Both igroups are made even though the request asked only for LINUX.
        assertThat(storage().igroups).filteredOn(g -> g.svm == storage().svm(svm)).extracting(g -> g.name)
                .containsExactlyInAnyOrder("igroup_" + netId + "_LINUX", "igroup_" + netId + "_WINDOWS");
        // The LUN path ends with the requested OS type.
        assertThat(storage().luns).filteredOn(l -> l.svm == storage().svm(svm)).extracting(l -> l.name)
                .contains("/vol/" + volumeName(id) + "/LINUX");
    }

    @Test
    void ssdVolumeIsThickProvisioned() {
        setUpProject("SSD");
        String id = createVolume(volumeRequest("NFS", "SSD"));

        Model.Volume volume = storage().volume(svm, volumeName(id));
        // Volume guarantee with compaction and cross-volume dedupe switched off is the SSD
        // profile; the HDD tests do not check these fields.
        assertThat(volume.guarantee).isEqualTo("volume");
        assertThat(volume.compaction).isFalse();
        assertThat(volume.crossDedupe).isFalse();
    }

    @Test
    void volumeListDetailPatchAndDelete() {
        setUpProject("HDD");
        String id = createVolume(volumeRequest("NFS", "HDD"));

        List<Map> page = (List<Map>) call(HttpMethod.GET, base() + "/volumes?page=0&size=10", null).getBody().get("content");
        assertThat(page).extracting(v -> v.get("id")).containsExactly(id);
        Map detail = call(HttpMethod.GET, base() + "/volumes/" + id, null).getBody();
        assertThat(detail.get("size")).isEqualTo(String.valueOf(10L << 30));
        assertThat(detail.get("used")).isEqualTo(String.valueOf(Model.NEW_VOLUME_USED));

        Map patched = call(HttpMethod.PATCH, base() + "/volumes/" + id, Map.of("volumeName", "renamed", "volumeSizeToChange", 20)).getBody();
        assertThat(patched.get("userVolumeName")).isEqualTo("renamed");
        assertThat(storage().volume(svm, volumeName(id)).size).isEqualTo(20L << 30);

        // Used is set to 15 GiB directly on the model, so shrinking from 20 to 15 GiB, exactly the
        // used size, must be refused.
        storage().volume(svm, volumeName(id)).used = 15L << 30;
        ResponseEntity<Map> tooSmall = call(HttpMethod.PATCH, base() + "/volumes/" + id, Map.of("volumeSizeToChange", 15));
        assertThat(tooSmall.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(tooSmall.getBody().get("message")).isEqualTo("volume size not acceptable");

        // A share network that still carries a volume cannot be deleted.
        assertThat(delete(base() + "/share-networks/" + shareNetworkId)).isEqualTo(HttpStatus.BAD_REQUEST);
        // a second share network gives the host a second volume server
        Map<String, Object> second = volumeRequest("NFS", "HDD");
        // A second network in the same project and zone, with a fresh VLAN id and the same CIDR.
        second.put("shareNetworkId", createShareNetwork(project, zone, unique("net"), nextVlanId(), "10.1.2.0/24"));
        createVolume(second);
        // Sent through call rather than delete, because the message body of this answer is read.
        ResponseEntity<Map> inUse = call(HttpMethod.DELETE, "/v1/backend-hosts/" + backendHostId, null);
        assertThat(inUse.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(inUse.getBody().get("message")).isEqualTo("backend host " + backendHostId + " has volume servers");
        assertThat(delete(base() + "/volumes/" + id)).isEqualTo(HttpStatus.ACCEPTED);
        assertThat(waitForStatus(id, null)).isNull();
        // the ipspace goes last
        waitUntil(() -> Model.find(storage().ipspaces, "ipspace_" + netId, null) == null);
        assertThat(storage().volumes).noneMatch(v -> v.name.equals(volumeName(id)));
        assertThat(storage().qosPolicies).noneMatch(q -> q.name.equals("pg_" + id));
        assertThat(storage().svm(svm)).isNull();
        assertThat(storage().lifs).noneMatch(l -> l.svm != null && l.svm.name.equals(svm));
        assertThat(storage().ipspaces).noneMatch(i -> i.name.equals("ipspace_" + netId));
        assertThat(storage().broadcastDomains).noneMatch(b -> b.name.equals("domain_" + netId));
        assertThat(storage().ports).noneMatch(p -> p.name.equals("e0c-" + vlanId));
    }

    @Test
    void volumeOutsideTheShareNetworkIsRefusedAndLeavesNothing() {
        setUpProject("HDD");
        Map<String, Object> request = volumeRequest("NFS", "HDD");
        request.put("endIp", "10.9.9.9");
        ResponseEntity<Map> refused = call(HttpMethod.POST, base() + "/volumes", request);
        assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((List<Map>) call(HttpMethod.GET, base() + "/volumes?size=10", null).getBody().get("content")).isEmpty();
    }

    @Test
    void volumeInErrorIsDeleted() {
        setUpProject("HDD");
        Map<String, Object> request = volumeRequest("NFS", "HDD");
        // one address for two lifs: the pipeline fails before the storage volume is made
        request.put("endIp", request.get("startIp"));
        String id = (String) call(HttpMethod.POST, base() + "/volumes", request).getBody().get("id");
        assertThat(waitForStatus(id, "ERROR")).isEqualTo("ERROR");

        assertThat(delete(base() + "/volumes/" + id)).isEqualTo(HttpStatus.ACCEPTED);
        assertThat(waitForStatus(id, null)).isNull();
    }

    @Test
    void volumeOfSizeZeroIsRefused() {
        setUpProject("HDD");
        Map<String, Object> request = volumeRequest("NFS", "HDD");
        // A zero size is refused, and the message names sizeGiga.
        request.put("sizeGiga", 0);
        ResponseEntity<Map> refused = call(HttpMethod.POST, base() + "/volumes", request);
        assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((String) refused.getBody().get("message")).contains("sizeGiga");
    }
}
