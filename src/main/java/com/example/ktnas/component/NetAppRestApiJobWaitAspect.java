/*
 * After any @NetAppRestApi method returns normally, checks whether the returned response reports a
 * queued job. If it does, it calls NetAppEventService.waitUntilJobExecuteSuccess on the calling
 * thread. It returns without waiting when the response or its job is empty.
 */
package com.example.ktnas.component;

import com.example.ktnas.dto.netapp.response.get.NetAppExecutedJobInfoResponseDTO;
import com.example.ktnas.service.NetApp.NetAppEventService;

import lombok.AllArgsConstructor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Aspect
@Component
@AllArgsConstructor
public class NetAppRestApiJobWaitAspect {

    private final static Logger log = LoggerFactory.getLogger(NetAppRestApiJobWaitAspect.class);

    private final NetAppEventService netAppEventService;

    @Pointcut("@annotation(com.example.ktnas.annotation.NetAppRestApi)")
    public void netAppRestAPI() {}


    /**
     * AspectJ binds responseDTO only when the return value is a NetAppExecutedJobInfoResponseDTO,
     * so methods returning other types are skipped; a method that throws bypasses this advice.
     */
    @AfterReturning( pointcut = "netAppRestAPI()", returning = "responseDTO")
    public void waitForQueuedJob(JoinPoint jp, NetAppExecutedJobInfoResponseDTO responseDTO) {
        if(ObjectUtils.isEmpty(responseDTO)) {
            return;
        }
        if(ObjectUtils.isEmpty(responseDTO.getJob())) {
            return;
        }
        if(responseDTO.jobIsInQueue()) {
            log.trace(responseDTO.toString());
            // The advised method's caller receives its result only after this call returns.
            netAppEventService.waitUntilJobExecuteSuccess(responseDTO,10);
        }
    }

}
