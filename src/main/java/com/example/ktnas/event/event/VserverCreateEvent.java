/*
 * Spring event for creating a vserver, whose id is filled in after construction.
 */
package com.example.ktnas.event.event;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

@Getter
public class VserverCreateEvent extends ApplicationEvent {

    private String volumeServerId;
    public VserverCreateEvent(Object source) {
        super(source);
    }

    /**
     * Lets a step that creates the vserver record its id on the event for later listeners.
     */
    public void saveVolumeServerId(String volumeServerId) {
        this.volumeServerId = volumeServerId;
    }
}
