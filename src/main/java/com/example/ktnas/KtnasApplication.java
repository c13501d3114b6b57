/*
 * Boots the Spring application with JPA auditing, scheduling and AspectJ proxies switched on. It
 * registers two shared beans: a QueryDSL query factory over the injected EntityManager and a
 * default RestTemplate.
 */
package com.example.ktnas;

import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManager;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

@SpringBootApplication
@EnableJpaAuditing
@EnableScheduling
@EnableAspectJAutoProxy
public class KtnasApplication {

	public static void main(String[] args) {
		SpringApplication.run(KtnasApplication.class, args);
	}

	@Bean
	public JPAQueryFactory jpaQueryFactory(EntityManager em){
		return new JPAQueryFactory(em);
	}

	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}

}
