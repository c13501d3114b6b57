/*
 * Spring event for deleting a volume; the vserver id and protocol type are attached after
 * construction through saveInfo.
 */
package com.example.ktnas.event.event;

import com.example.ktnas.enums.NasProtocolType;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;
import org.springframework.util.ObjectUtils;

@Getter
public class VolumeDeleteEvent extends ApplicationEvent {

    private String vserverId;
    private NasProtocolType deleteVolumeType;

    /**
     * Set from a primitive in the only public constructor, so it is never null once built.
     */
    private Boolean rollback;

    /**
     * Both values are required together; for example, saveInfo("", NFS) throws because an empty
     * string counts as empty.
     */
    public void saveInfo(String vserverId, NasProtocolType deleteVolumeType) {
        if (ObjectUtils.isEmpty(vserverId) || ObjectUtils.isEmpty(deleteVolumeType))
            throw new RuntimeException("vserverId와 deleteVolumeType을 함께 저장해야합니다.");

        this.vserverId = vserverId;
        this.deleteVolumeType = deleteVolumeType;
    }

    public VolumeDeleteEvent(Object source, boolean rollback) {
        super(source);
        this.rollback = rollback;
    }
}
