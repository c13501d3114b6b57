package com.example.ktnas.configuration;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;

/**
 * Subclassing WebMvcConfigurationSupport makes this class supply the MVC infrastructure beans,
 * with no overrides.
 */
@Configuration
@Deprecated
public class WebConfig2 extends WebMvcConfigurationSupport {
}
