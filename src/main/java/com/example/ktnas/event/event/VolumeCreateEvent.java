/*
 * Spring event that starts volume creation on a vserver, ordered listeners handling each step.
 */
package com.example.ktnas.event.event;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

@Getter
public class VolumeCreateEvent extends ApplicationEvent {

    private String volumeServerId;

    protected VolumeCreateEvent(Object source){
        super(source);
    }

    /**
     * Listeners cast the source to VolumeCreateRequestDTO, so publishers must pass that request
     * here.
     */
    public VolumeCreateEvent(Object source, String volumeServerId) {
        super(source);
        this.volumeServerId = volumeServerId;
    }


}
