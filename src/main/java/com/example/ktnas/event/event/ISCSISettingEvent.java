package com.example.ktnas.event.event;

import org.springframework.context.ApplicationEvent;

public class ISCSISettingEvent extends ApplicationEvent {

    private String volumeId;
    private int size;

    public ISCSISettingEvent(Object source, int size) {
        // Listeners read back this source object through getSource.
        super(source);
    }
}
