/*
 * Checks snapshots. Creating one puts a snapshot named snapshot_<id> on the storage volume, a
 * volume cannot be deleted while it has a snapshot, and a snapshot of a volume the project does
 * not own is refused. The third test builds a volume from a snapshot and checks the storage clone:
 * its parent volume recorded, its size grown by extraSize, its own QoS policy and CIFS share, and
 * deletion like any other volume.
 */
package com.example.ktnas;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import netappstandin.Model;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class SnapshotApiTest extends StorageTestBase {

    /**
     * Every snapshot here gets the same user name; only the returned id tells them apart.
     */
    private String createSnapshot(String volumeId) {
        ResponseEntity<Map> created = call(HttpMethod.POST, base() + "/snapshots", Map.of("volumeId", volumeId, "snapshotName", "snap1"));
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        return (String) created.getBody().get("snapshotId");
    }

    @Test
    void snapshotCreateListDetailDelete() {
        setUpProject("HDD");
        String volumeId = createVolume(volumeRequest("NFS", "HDD"));
        String id = createSnapshot(volumeId);
        // The live model volume is kept so its snapshot list can be read again after the delete.
        Model.Volume volume = storage().volume(svm, volumeName(volumeId));
        assertThat(volume.snapshots).extracting(s -> s.name).containsExactly("snapshot_" + id);

        assertThat((List<Map>) call(HttpMethod.GET, base() + "/snapshots?page=0&size=10", null).getBody().get("content"))
                .extracting(s -> s.get("id")).containsExactly(id);
        Map detail = call(HttpMethod.GET, base() + "/snapshots/" + id, null).getBody();
        assertThat(detail.get("volumeId")).isEqualTo(volumeId);
        assertThat(detail.get("snapshotNetappName")).isEqualTo("snapshot_" + id);

        // Deleting the volume while it still has a snapshot answers 400.
        assertThat(delete(base() + "/volumes/" + volumeId)).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(delete(base() + "/snapshots/" + id)).isEqualTo(HttpStatus.OK);
        assertThat(volume.snapshots).isEmpty();
        // Once the snapshot is deleted, its detail lookup answers 404.
        assertThat(call(HttpMethod.GET, base() + "/snapshots/" + id, null).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void snapshotOfAnotherProjectsVolumeIsRefused() {
        setUpProject("HDD");
        // A volume id the project does not own is refused, and the message names that id.
        ResponseEntity<Map> refused = call(HttpMethod.POST, base() + "/snapshots", Map.of("volumeId", "not-mine", "snapshotName", "snap1"));
        assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(refused.getBody().get("message")).isEqualTo("volume Id not-mine not found");
        // An empty snapshot name fails validation.
        ResponseEntity<Map> invalid = call(HttpMethod.POST, base() + "/snapshots", Map.of("volumeId", "not-mine", "snapshotName", ""));
        assertThat(invalid.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((String) invalid.getBody().get("message")).startsWith("Wrong Request Parameters. (");
    }

    @Test
    void volumeFromSnapshotIsClonedResizedAndListed() {
        setUpProject("HDD");
        String baseVolumeId = createVolume(volumeRequest("CIFS", "HDD"));
        String snapshotId = createSnapshot(baseVolumeId);

        Map<String, Object> request = volumeRequest("CIFS", "HDD");
        request.put("userVolumeName", "clone");
        // extraSize is added in GiB to the base volume's 10 GiB.
        request.put("snapshotParameter", Map.of("snapshotId", snapshotId, "volumeId", baseVolumeId, "extraSize", 5));
        String cloneId = createVolume(request);

        Model.Volume clone = storage().volume(svm, volumeName(cloneId));
        // The clone's options name the base volume as its parent volume.
        assertThat(clone.opts.get("parent-volume")).isEqualTo(volumeName(baseVolumeId));
        assertThat(clone.parent).isNull();
        // 15L << 30 is 15 GiB in bytes: the base volume's 10 GiB plus an extraSize of 5.
        assertThat(clone.size).isEqualTo(15L << 30);
        // The QoS policy is named after the clone's own id, not the base volume's.
        assertThat(clone.qos.name).isEqualTo("pg_" + cloneId);
        assertThat((List<Map>) call(HttpMethod.GET, base() + "/volumes?size=10", null).getBody().get("content"))
                .extracting(v -> v.get("id")).containsExactlyInAnyOrder(baseVolumeId, cloneId);
        Map detail = call(HttpMethod.GET, base() + "/volumes/" + cloneId, null).getBody();
        // volumeSize is reported in GiB, while size is the byte count as a string.
        assertThat(detail.get("volumeSize")).isEqualTo(15);
        assertThat(detail.get("size")).isEqualTo(String.valueOf(15L << 30));
        // the clone takes the base volume's protocol and disk type, so it can be deleted
        assertThat(detail.get("nasProtocolType")).isEqualTo("CIFS");
        assertThat(detail.get("diskType")).isEqualTo("HDD");
        // the clone gets its own share, so an account can be given access on it
        assertThat(call(HttpMethod.POST, base() + "/volumes/cifs/accounts", Map.of("cifsAccount", "alice", "password", "Secret#1",
                "shareNetworkId", shareNetworkId)).getStatusCode()).isEqualTo(HttpStatus.OK);
        Model.Share share = Model.find(storage().cifsShares, volumeName(cloneId), svm);
        assertThat(share.path).isEqualTo("/" + volumeName(cloneId));
        assertThat(share.access).containsEntry("alice", "Full_Control");

        // Deletion is asynchronous: it answers 202, then the list is polled until the volume is
        // gone.
        assertThat(delete(base() + "/volumes/" + cloneId)).isEqualTo(HttpStatus.ACCEPTED);
        assertThat(waitForStatus(cloneId, null)).isNull();
        assertThat(storage().volume(svm, volumeName(cloneId))).isNull();
    }
}
