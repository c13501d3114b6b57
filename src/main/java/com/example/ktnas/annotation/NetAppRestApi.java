/*
 * Runtime-retained method marker that NetAppRestApiJobWaitAspect matches. After such a method
 * returns a job-info response whose job is queued, the aspect waits on that job.
 */
package com.example.ktnas.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NetAppRestApi {
}
