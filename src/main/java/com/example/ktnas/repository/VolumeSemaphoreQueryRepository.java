/*
 * Declares no members or annotations, so it offers no queries.
 */
package com.example.ktnas.repository;

public class VolumeSemaphoreQueryRepository {
}
