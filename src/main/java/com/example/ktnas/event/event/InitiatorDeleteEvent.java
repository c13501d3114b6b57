/*
 * Spring event that asks for an initiator to be removed from a vserver, carrying the vserver id
 * and the initiator's details.
 */
package com.example.ktnas.event.event;

import com.example.ktnas.dto.self.response.initiator.InitiatorDetailDTO;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

@Getter
public class InitiatorDeleteEvent extends ApplicationEvent {

    private String volumeServerId;

    private InitiatorDetailDTO initiatorDetailDTO;

    protected InitiatorDeleteEvent(Object source) {
        super(source);
    }

    /**
     * The source is a fixed label; the vserver id and the DTO carry the actual data.
     */
    public InitiatorDeleteEvent(String volumeServerId, InitiatorDetailDTO initiatorDetailDTO) {
        super("INITIATOR DELETE");
        this.volumeServerId = volumeServerId;
        this.initiatorDetailDTO = initiatorDetailDTO;
    }
}
