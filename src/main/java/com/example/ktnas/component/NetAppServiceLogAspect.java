/*
 * Writes trace-level entry and exit lines around every method of classes whose names end in
 * Service in the service.NetApp package, and of classes in event.listener. Each line carries the
 * thread id, so the START, ACCESS and END lines of one call can be matched when calls interleave.
 */
package com.example.ktnas.component;

import java.time.LocalDateTime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class NetAppServiceLogAspect {
    private final static Logger log = LoggerFactory.getLogger(NetAppServiceLogAspect.class);

    private final static String AOP_UUID = "AOP_UUID";

    /**
     * within matches types directly in the named package only; subpackages are not included.
     */
    @Pointcut("within(com.example.ktnas.service.NetApp.*Service)")
    public void netAppService() {}

    @Pointcut("within(com.example.ktnas.event.listener.*)")
    public void netAppCRUDEvent() {}

    @Before(value = "netAppService()")
    public void loggingBeforeNetAppService(JoinPoint jp) {
        log.trace("START...{}...{}", Thread.currentThread().getId(), LocalDateTime.now());
        log.trace("ACCESS...{}...{}...{}", Thread.currentThread().getId(), jp.getSignature().getDeclaringTypeName(), jp.getSignature().getName());
    }

    @After(value = "netAppService()")
    public void loggingAfterNetAppService(JoinPoint jp) {
        log.trace("END...{}...{}", Thread.currentThread().getId(), LocalDateTime.now());
    }

    /**
     * These lines are the same as the service advice, so the two groups can be told apart only by
     * the declaring type in ACCESS.
     */
    @Before(value = "netAppCRUDEvent()")
    public void loggingBeforeNetAppEvent(JoinPoint jp) {
        log.trace("START...{}...{}", Thread.currentThread().getId(), LocalDateTime.now());
        log.trace("ACCESS...{}...{}...{}", Thread.currentThread().getId(), jp.getSignature().getDeclaringTypeName(), jp.getSignature().getName());
    }

    @After(value = "netAppCRUDEvent()")
    public void loggingAfterNetAppEvent(JoinPoint jp) {
        log.trace("END...{}...{}", Thread.currentThread().getId(), LocalDateTime.now());
    }
}
