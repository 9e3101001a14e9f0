/*
 * Holds one shared constant, CRASH_VERSION, a fixed version string.
 */
package com.renreria.crash.util;

public class Contancts {
    public static final String CRASH_VERSION = "1.9.1";
}
