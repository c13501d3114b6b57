/*
 * Local-profile bean that prints the kt.name property to standard output when test() is called.
 */
package com.example.ktnas.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("local")
public class InitTest {

    @Value("${kt.name}")
    String profile;

    public void test() {
        System.out.println("active profile : " + profile);
    }
}
