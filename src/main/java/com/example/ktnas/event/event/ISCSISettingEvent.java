package com.example.ktnas.event.event;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

@Getter
public class ISCSISettingEvent extends ApplicationEvent {

    private String volumeId;
    private int size;

    public ISCSISettingEvent(Object source, int size) {
        // The source is the volume id; listeners read it back through getSource or getVolumeId.
        super(source);
        this.volumeId = (String) source;
        this.size = size;
    }
}
