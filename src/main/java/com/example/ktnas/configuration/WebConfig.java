/*
 * Plugs the injected components into Spring MVC. The two argument resolvers join the custom list,
 * which Spring asks after its built-in resolvers, and the interceptor is mapped to /v1 paths only.
 */
package com.example.ktnas.configuration;

import com.example.ktnas.component.Interceptor;
import com.example.ktnas.component.NasUserCheckResolver;
import com.example.ktnas.component.UserInfoResolver;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Adds the project's argument resolvers and the /v1 request interceptor to Boot's MVC set-up.
 */
@Configuration
@AllArgsConstructor
public class WebConfig implements WebMvcConfigurer {
    private final Interceptor interceptor;
    private final UserInfoResolver userInfoResolver;
    private final NasUserCheckResolver nasUserCheckResolver;

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // List order decides which resolver is used when both support a parameter, and
        // userInfoResolver comes first.
        resolvers.add(userInfoResolver);
        resolvers.add(nasUserCheckResolver);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(interceptor).addPathPatterns("/v1/**");
    }
}
