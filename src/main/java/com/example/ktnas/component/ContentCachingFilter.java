package com.example.ktnas.component;

import com.example.ktnas.GlobalParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.UUID;

import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * Wraps request and response in the caching wrappers that Interceptor reads. The request body is
 * read up front so that Interceptor can log it before the handler runs; the response body is
 * copied back to the response at the end. Each request gets the session log id that AuditConfig reads.
 */
@Component
public class ContentCachingFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
    throws ServletException, IOException {
        request.setAttribute(GlobalParams.SESSION_LOG_ID, UUID.randomUUID().toString());
        ContentCachingResponseWrapper responseWrapper = new ContentCachingResponseWrapper(response);
        try {
            filterChain.doFilter(new CachedBodyRequestWrapper(request), responseWrapper);
        } finally {
            responseWrapper.copyBodyToResponse();
        }
    }

    private static class CachedBodyRequestWrapper extends ContentCachingRequestWrapper {

        CachedBodyRequestWrapper(HttpServletRequest request) throws IOException {
            super(request);
            StreamUtils.drain(super.getInputStream());
        }

        @Override
        public ServletInputStream getInputStream() {
            ByteArrayInputStream body = new ByteArrayInputStream(getContentAsByteArray());
            return new ServletInputStream() {
                @Override
                public boolean isFinished() {
                    return body.available() == 0;
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setReadListener(ReadListener readListener) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public int read() {
                    return body.read();
                }
            };
        }
    }
}
