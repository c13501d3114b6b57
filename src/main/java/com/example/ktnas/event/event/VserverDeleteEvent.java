/*
 * Spring event for deleting a vserver, built only from a volume delete event whose vserver id
 * becomes the source.
 */
package com.example.ktnas.event.event;

import com.example.ktnas.enums.NasProtocolType;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

@Getter
public class VserverDeleteEvent extends ApplicationEvent {

    private NasProtocolType deleteVolumeType;

    private VserverDeleteEvent(Object source) {
        super(source);
    }

    public static VserverDeleteEvent from(VolumeDeleteEvent volumeDeleteEvent) {

        // The vserver id becomes the source, so saveInfo must have run on the volume event first;
        // a null source makes the EventObject constructor throw IllegalArgumentException.
        VserverDeleteEvent eventSource = new VserverDeleteEvent(volumeDeleteEvent.getVserverId());
        eventSource.setDeleteVolumeType(volumeDeleteEvent.getDeleteVolumeType());
        return eventSource;
    }

    private void setDeleteVolumeType(NasProtocolType deleteVolumeType) {
        this.deleteVolumeType = deleteVolumeType;
    }
}
