/*
 * Holds a server's volumes as an embeddable collection mapped by Volume.volumeServer, loaded by
 * subselect so one extra query fills the lists of all owners fetched together. Counts and the
 * emptiness check consider only ACTIVE or CREATING volumes, while the per-protocol copy includes
 * every status.
 */
package com.example.ktnas.domain;

import com.example.ktnas.enums.NasProtocolType;
import com.example.ktnas.enums.VolumeStatus;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Embeddable;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Embeddable
public class VolumeListManager {
    @JsonManagedReference
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(mappedBy = "volumeServer", cascade = {CascadeType.PERSIST, CascadeType.REMOVE})
    private List<Volume> volumeList = new LinkedList<>();

    /**
     * List.remove drops the first element equal to the given volume by its equals method.
     */
    public void remove (Volume volume) {
        volumeList.remove(volume);
    }

    /**
     * Example: two volumes of one protocol, one ACTIVE and one ERROR, give a count of 1.
     */
    public long countOfVolumeByType(NasProtocolType nasProtocolType) {
        return getActiveVolumes().stream()
                              .filter(volume -> volume.getNasProtocolType() == nasProtocolType).count();
    }

    /**
     * A server holding only ERROR, DELETING or DELETED volumes still counts as empty.
     */
    public boolean vserverIsEmpty() {
        return getActiveVolumes().size() == 0;
    }

    /**
     * Returns a new list, so adding or removing there leaves volumeList unchanged; the volume
     * objects themselves are shared.
     */
    public List<Volume> getMutableListByNasProtocolType(NasProtocolType nasProtocolType) {
        return volumeList.stream()
                         .filter(volume -> volume.getNasProtocolType() == nasProtocolType)
                         .collect(Collectors.toList());
    }

    private List<Volume> getActiveVolumes() {
        return volumeList.stream()
                         .filter(volume -> volume.getVolumeStatus() == VolumeStatus.ACTIVE
                                 || volume.getVolumeStatus() == VolumeStatus.CREATING)
                         .collect(Collectors.toList());
    }

}
