/*
 * Reports whether a CLI response says the vserver name is taken or a create job already exists, by
 * plain substring match; null input throws NullPointerException.
 */
package com.example.ktnas.utils;

public class NetAppCliErrorValidator {

    private final static String VSERVER_ALREADY_REGISTERED = "The Vserver name is already used by another Vserver";
    private final static String VSERVER_CREATE_JOB_ALREADY_REGISTERED = "Job exists";

    public static boolean vserverAlreadyRegistered(String cliResponse){
        return cliResponse.contains(VSERVER_ALREADY_REGISTERED) || cliResponse.contains(VSERVER_CREATE_JOB_ALREADY_REGISTERED);

    }
}
