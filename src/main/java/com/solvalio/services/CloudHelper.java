package com.solvalio.services;

/**
 * The cloud-source helper ViewerActivity keeps for the session.
 */
public interface CloudHelper {
}
