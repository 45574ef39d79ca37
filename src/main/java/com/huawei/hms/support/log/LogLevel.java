/*
 * Short names of the Android log priorities, as LogRecord prints them.
 */
package com.huawei.hms.support.log;

public final class LogLevel {

    private static final String[] NAMES = {"V", "D", "I", "W", "E", "A"};

    private LogLevel() {
    }

    public static String priorityToString(int priority) {
        int index = priority - 2;
        return index >= 0 && index < NAMES.length ? NAMES[index] : String.valueOf(priority);
    }
}
