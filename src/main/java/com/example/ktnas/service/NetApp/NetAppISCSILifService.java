/*
 * Declares a public class with no fields, methods or annotations.
 */
package com.example.ktnas.service.NetApp;

public class NetAppISCSILifService {
}
