/*
 * Registers a deprecated aspect bean that holds a logger and declares no pointcuts or advice.
 */
package com.example.ktnas.aop;

import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
@Deprecated
public class ControllerLogAOP {

    private final static Logger log = LoggerFactory.getLogger(ControllerLogAOP.class);
}
