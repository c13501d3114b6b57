/*
 * Logs each handled request and response, and rejects requests that name an unknown availability
 * zone. preHandle logs the method, URI, query string and any cached JSON body, then looks up the
 * availabilityZoneName path variable and throws CustomBadRequestException if no zone matches.
 * afterCompletion logs the cached JSON response body. Both casts require the servlet request and
 * response to have been wrapped in Spring's content-caching wrappers before they reach this
 * interceptor.
 */
package com.example.ktnas.component;

import com.example.ktnas.exception.CustomBadRequestException;
import com.example.ktnas.repository.AvailabilityZoneRepository;
import com.example.ktnas.repository.NasUserRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;

@Component
@AllArgsConstructor
public class Interceptor
implements HandlerInterceptor {

    private final static Logger log = LoggerFactory.getLogger(Interceptor.class);

    private final ObjectMapper objectMapper;
    private final AvailabilityZoneRepository availabilityZoneRepository;
    private final NasUserRepository nasUserRepository;
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
    throws Exception {
        // The cast throws ClassCastException unless an earlier filter wrapped the request in
        // ContentCachingRequestWrapper.
        ContentCachingRequestWrapper requestWrapper = (ContentCachingRequestWrapper)request;
        log.info("{} Request - url : {}",requestWrapper.getMethod(), requestWrapper.getRequestURI());
        if(requestWrapper.getQueryString() != null) {
            log.info("Queries : {}",requestWrapper.getQueryString());
        }
        if (requestWrapper.getContentType() != null && requestWrapper.getContentType().contains("application/json")) {
            // The wrapper holds only bytes already read from the input stream, so a body appears
            // here only if something read it before preHandle; readTree throws on bytes that are
            // not JSON, which aborts the request.
            if (requestWrapper.getContentAsByteArray() != null && requestWrapper.getContentAsByteArray().length != 0) {
                log.info("Request Body : {}", objectMapper.readTree(requestWrapper.getContentAsByteArray()));
            }
        }

        /*
         * availabilityZone 검증
         * */
        LinkedHashMap<String,String> pathVariables = (LinkedHashMap<String, String>)request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        // Path variables come from the matched URI template. For example, an unknown zone "zone-x"
        // makes the lookup throw with the message "availability zone zone-x is not exist", so the
        // handler never runs.
        if(pathVariables.get("availabilityZoneName") != null) {
            availabilityZoneRepository
                    .findByAvailabilityZoneName(pathVariables.get("availabilityZoneName"))
                    .orElseThrow(() -> CustomBadRequestException.builder()
                                                                .message(String.format("availability zone %s is not exist", pathVariables.get("availabilityZoneName")))
                                                                .build());

        }
        // The default preHandle returns true, which lets the request proceed.
        return HandlerInterceptor.super.preHandle(request, response, handler);
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
    throws Exception {
        HandlerInterceptor.super.postHandle(request, response, handler, modelAndView);
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
    throws Exception {
        // By afterCompletion the handler has written its body into the wrapper's buffer, so the
        // JSON response can be logged here.
        ContentCachingResponseWrapper responseWrapper = (ContentCachingResponseWrapper)response;
        if (responseWrapper.getContentType() != null && responseWrapper.getContentType().contains("application/json")) {
            if (responseWrapper.getContentAsByteArray() != null && responseWrapper.getContentAsByteArray().length != 0) {
                log.info("Response Body : {}", objectMapper.readTree(responseWrapper.getContentAsByteArray()));
            }
        }

        HandlerInterceptor.super.afterCompletion(request, response, handler, ex);
    }
}
