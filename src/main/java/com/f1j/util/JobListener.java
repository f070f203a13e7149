package com.f1j.util;

/**
 * Listens to the long jobs of a group (queries, deployment sessions); the user interface
 * implements it to let the user follow or cancel them.
 */
public interface JobListener extends java.util.EventListener
{
}
