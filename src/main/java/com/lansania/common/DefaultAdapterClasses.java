/*
 * Both methods return the name unchanged, null included, so a comparison against their result
 * matches the given name exactly.
 */
package com.lansania.common;

/**
 * Adapter class names as LManager compares them. The "myhub" names are passed through as given.
 */
public class DefaultAdapterClasses {

    public static String rHub(String name) {
        return name;
    }

    public static String RHub(String name) {
        return name;
    }
}
