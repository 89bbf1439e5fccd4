package com.solvalio.services;

/**
 * The CloudHelper ViewerActivity creates at start-up.
 */
public class DefaultCloudHelper implements CloudHelper {
}
