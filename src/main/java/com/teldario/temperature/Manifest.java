/*
 * Exposes one custom permission name string as a nested constant for use from code.
 */
package com.teldario.temperature;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.teldario.temperature.permission.JPUSH_MESSAGE";
    }
}
