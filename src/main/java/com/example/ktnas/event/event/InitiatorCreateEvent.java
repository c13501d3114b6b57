/*
 * Spring event that asks for an existing initiator to be registered on a vserver, carrying both
 * ids as plain strings.
 */
package com.example.ktnas.event.event;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

@Getter
public class InitiatorCreateEvent extends ApplicationEvent {

    private final String volumeServerId;

    private final String initiatorId;

    /**
     * Source-only form; both ids stay null.
     */
    protected InitiatorCreateEvent(Object source){
        super(source);
        this.volumeServerId = null;
        this.initiatorId = null;
    }

    public InitiatorCreateEvent(String volumeServerId, String initiatorId) {
        // The source is only a fixed label; listeners read the ids from the fields instead.
        super("INITIATOR CREATE");
        this.volumeServerId = volumeServerId;
        this.initiatorId = initiatorId;
    }

}
