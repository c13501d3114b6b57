/*
 * Turns on Spring's @Async processing and supplies the executor those tasks run on. The pool keeps
 * ten core threads and lets any threads beyond them end after ten idle seconds. Waiting tasks sit
 * in the linked queue held in the field below.
 */
package com.example.ktnas.configuration;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurerSupport;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableAsync
public class AsyncConfig extends AsyncConfigurerSupport {

    private final BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();

    @Bean
    public Executor getAsyncExecutor() {
        return new ThreadPoolExecutor(10, 50, 10, TimeUnit.SECONDS, blockingQueue);
    }
}
