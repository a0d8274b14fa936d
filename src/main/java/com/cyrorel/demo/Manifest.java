/*
 * Holds one custom permission string constant named under this package.
 */
package com.cyrorel.demo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.cyrorel.demo.permission.JPUSH_MESSAGE";
    }
}
