/*
 * Supplies the auditor value for Spring Data JPA auditing. It returns the session log id stored as
 * a request attribute under GlobalParams.SESSION_LOG_ID, or "DEFAULT" when that attribute is null
 * or empty.
 */
package com.example.ktnas.component;

import com.example.ktnas.GlobalParams;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.domain.AuditorAware;
import org.springframework.util.ObjectUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class AuditConfig
        implements AuditorAware<String> {

    private static final String DEFAULT_SESSION_ID = "DEFAULT";

    @Override
    public Optional<String> getCurrentAuditor() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // current thread, so this only works while a request is being handled.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        String requestSessionUUID = (String)request.getAttribute(GlobalParams.SESSION_LOG_ID);
        if(ObjectUtils.isEmpty(requestSessionUUID)) {
            return Optional.of(DEFAULT_SESSION_ID);
        }
        return Optional.of(requestSessionUUID);
    }
}
