/*
 * Logging contract with debug, info, warn and error, each taking a plain message, a "{}" template
 * with one, two or many arguments, or a message with a throwable.
 */
package com.renrinex.android.asdk.core.log;

/**
 * Logger handed out by LoggerFactory: four levels, each with "{}" formatting overloads.
 */
public interface Logger2 {
    void debug(String s);
    void debug(String s, Object... objects);
    void debug(String s, Object o);
    void debug(String s, Object o, Object o2);
    /**
     * A Throwable argument picks this overload over (String, Object), because Java chooses the
     * most specific parameter type.
     */
    void debug(String s, Throwable throwable);

    void info(String s);
    void info(String s, Object... objects);
    void info(String s, Object o);
    void info(String s, Object o, Object o2);
    void info(String s, Throwable throwable);

    void warn(String s);
    void warn(String s, Object... objects);
    void warn(String s, Object o);
    void warn(String s, Object o, Object o2);
    void warn(String s, Throwable throwable);

    void error(String s);
    void error(String s, Object... objects);
    void error(String s, Object o);
    void error(String s, Object o, Object o2);
    void error(String s, Throwable throwable);
}
