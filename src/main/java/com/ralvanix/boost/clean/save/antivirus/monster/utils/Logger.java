/*
 * Gives callers tagged debug, error and info methods plus a Throwable sink, all with empty bodies,
 * so every argument passed in is dropped.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

/**
 * 日志输出已关闭，所有方法为空实现
 */
public class Logger {
    public Logger() {
    }

    public static void d(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void error(Throwable throwable) {
    }
}
