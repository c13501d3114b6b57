package com.example.ktnas;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import netappstandin.Model;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class CifsAccountApiTest extends StorageTestBase {

    @Test
    void cifsAccountCreateListDetailPasswordAndDelete() {
        setUpProject("HDD");
        String volumeId = createVolume(volumeRequest("CIFS", "HDD"));
        String accounts = base() + "/volumes/cifs/accounts";
        Map<String, String> body = Map.of("cifsAccount", "alice", "password", "Secret#1", "shareNetworkId", shareNetworkId);

        ResponseEntity<Map> created = call(HttpMethod.POST, accounts, body);
        assertThat(created.getStatusCode()).isEqualTo(HttpStatus.OK);
        String id = (String) created.getBody().get("id");
        // The user is looked up by name on this test's svm; its stored password shows the CLI
        // passed the password through unchanged.
        Model.Item user = Model.find(storage().cifsUsers, "alice", svm);
        assertThat(user.opts.get("password")).isEqualTo("Secret#1");
        Model.Share share = Model.find(storage().cifsShares, volumeName(volumeId), svm);
        assertThat(share.access).containsEntry("alice", "Full_Control");

        // a second CIFS volume on the svm that holds the account already
        String secondId = createVolume(volumeRequest("CIFS", "HDD"));
        // The account already exists on the svm, yet the second CIFS volume's share must still
        // grant it access.
        assertThat(Model.find(storage().cifsShares, volumeName(secondId), svm).access).containsEntry("alice", "Full_Control");

        // Registering the same account again is refused.
        assertThat(call(HttpMethod.POST, accounts, body).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // A body without a password fails validation.
        ResponseEntity<Map> invalid = call(HttpMethod.POST, accounts, Map.of("cifsAccount", "carol", "shareNetworkId", shareNetworkId));
        assertThat(invalid.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((String) invalid.getBody().get("message")).startsWith("Wrong Request Parameters. (");
        assertThat((List<Map>) call(HttpMethod.GET, accounts + "?size=10", null).getBody().get("content"))
                .extracting(a -> a.get("accountName")).containsExactly("alice");
        assertThat(call(HttpMethod.GET, accounts + "/" + id, null).getBody().get("accountName")).isEqualTo("alice");

        // The new password travels as a query parameter with no body, and the answer echoes it
        // back.
        Map changed = call(HttpMethod.PATCH, accounts + "/" + id + "?password=Other-2", null).getBody();
        assertThat(changed.get("password")).isEqualTo("Other-2");
        assertThat(Model.find(storage().cifsUsers, "alice", svm).opts.get("password")).isEqualTo("Other-2");

        assertThat(delete(accounts + "/" + id)).isEqualTo(HttpStatus.OK);
        assertThat(Model.find(storage().cifsUsers, "alice", svm)).isNull();
        assertThat(share.access).doesNotContainKey("alice");
    }

    @Test
    void accountMadeBeforeTheSvmIsPutOnItsFirstCifsVolume() {
        setUpProject("HDD");
        String id = (String) call(HttpMethod.POST, base() + "/volumes/cifs/accounts", Map.of("cifsAccount", "bob", "password", "Secret#1", "shareNetworkId", shareNetworkId)).getBody().get("id");
        // An NFS volume brings up the svm without creating bob on it.
        createVolume(volumeRequest("NFS", "HDD"));
        // the svm lacks bob until its first CIFS volume, so the storage refuses his new password; the CLI session is closed all the same
        long sessions = cliSessions();
        call(HttpMethod.PATCH, base() + "/volumes/cifs/accounts/" + id + "?password=Other-2", null);
        waitUntil(() -> cliSessions() <= sessions);
        assertThat(cliSessions()).isLessThanOrEqualTo(sessions);
        String volumeId = createVolume(volumeRequest("CIFS", "HDD"));

        // The user created with the first CIFS volume still has Secret#1, so the refused change
        // did not replace the password the service keeps.
        assertThat(Model.find(storage().cifsUsers, "bob", svm).opts.get("password")).isEqualTo("Secret#1");
        assertThat(Model.find(storage().cifsShares, volumeName(volumeId), svm).access).containsEntry("bob", "Full_Control");
    }

    /** SSH sessions open from this JVM to the stand-in (JSch runs a thread per session). */
    private static long cliSessions() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Connect thread " + STAND_IN.ip() + " session")).count();
    }
}
