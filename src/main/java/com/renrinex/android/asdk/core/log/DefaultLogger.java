/*
 * Gives leveled logging under one tag: each call builds a text line and hands it, with an Android
 * level constant, to LoggerFactory.dispatchLog, which does the output. Overloads that take
 * arguments run the pattern through MessageFormatter.format and then
 * LoggerFactory.convertTupleToStr, so a trailing Throwable argument comes out as its message and
 * stack frames after the text. Debug output is gated by isDebugEnabled, which returns false, so
 * every debug overload emits nothing. Info, warn and error dispatch unconditionally and do not
 * consult their enabled checks.
 */
package com.renrinex.android.asdk.core.log;

import android.util.Log;

import com.renrinex.android.asdk.base.ASDKPublic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultLogger implements Logger2 , ASDKPublic {

    /**
     * Holds the prefixed tag that is used as the title of every dispatched line; a logger created
     * with "net" gets "asdk_net".
     */
    public final String tag;

    public DefaultLogger(@NotNull String tag) {
        this.tag = "asdk_" + tag;
    }

    @NotNull
    public String getName() {
        return this.tag;
    }

    /**
     * This is the only gate for the debug overloads; because it returns false they do nothing, and
     * returning true would turn on all debug output.
     */
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void debug(@Nullable String s) {
        if (isDebugEnabled()) {
            LoggerFactory.dispatchLog(Log.DEBUG,tag,s);
        }
    }

    @Override
    public void debug(@Nullable String s, @NotNull Object... objects) {
        if (isDebugEnabled()) {
            // The array is passed through unchanged, so if its last element is a Throwable the
            // formatter takes it out of the placeholder arguments and the converted string ends
            // with its trace on a new line.
            LogTuple tuple = MessageFormatter.format(s, objects);
            String log = LoggerFactory.convertTupleToStr(tuple);

            LoggerFactory.dispatchLog(Log.DEBUG,tag,log);
        }
    }

    @Override
    public void debug(@Nullable String s, @Nullable Object o) {
        if (isDebugEnabled()) {
            // Wrapping the single argument lets it fill the first "{}". If o is a Throwable whose
            // static type is Object, it becomes the tuple's throwable instead, and the "{}" stays
            // literal.
            LogTuple tuple = MessageFormatter.format(s, new Object[]{o});
            String log = LoggerFactory.convertTupleToStr(tuple);

            LoggerFactory.dispatchLog(Log.DEBUG,tag,log);
        }

    }

    @Override
    public void debug(@Nullable String s, @Nullable Object o, @Nullable Object o2) {
        if (isDebugEnabled()) {
            LogTuple tuple = MessageFormatter.format(s, new Object[]{o, o2});
            String log = LoggerFactory.convertTupleToStr(tuple);
            LoggerFactory.dispatchLog(Log.DEBUG,tag,log);
        }
    }


    @Override
    public void debug(@Nullable String s, @Nullable Throwable throwable) {
        if (isDebugEnabled()) {
            // The throwable text holds at most the message line plus the first 20 stack frames; a
            // null throwable gives an empty string, so the line ends with a bare comma.
            String string = LoggerFactory.convertThrowableToString(throwable);

            //崩溃时使用
            LoggerFactory.dispatchLog(Log.DEBUG,s,"---crash---");
            LoggerFactory.dispatchLog(Log.DEBUG,tag,s+","+string);
        }
    }


    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public void info(@Nullable String s) {
        // The text is passed as-is with no placeholder handling, so any "{}" in s stays literal.
        LoggerFactory.dispatchLog(Log.INFO,tag,s);
    }

    @Override
    public void info(@Nullable String s, @NotNull Object... objects) {
        LogTuple tuple = MessageFormatter.format(s, objects);
        String log = LoggerFactory.convertTupleToStr(tuple);

        LoggerFactory.dispatchLog(Log.INFO,tag,log);
    }

    @Override
    public void info(@Nullable String s, @Nullable Object o) {
        LogTuple tuple = MessageFormatter.format(s, new Object[]{o});
        String log = LoggerFactory.convertTupleToStr(tuple);

        LoggerFactory.dispatchLog(Log.INFO,tag,log);
    }

    @Override
    public void info(@Nullable String s, @Nullable Object o, @Nullable Object o2) {
        LogTuple tuple = MessageFormatter.format(s, new Object[]{o, o2});
        String log = LoggerFactory.convertTupleToStr(tuple);

        LoggerFactory.dispatchLog(Log.INFO,tag,log);
    }

    /**
     * Emits two lines: first a marker whose title is the message itself, then the tagged message
     * joined by a comma to the throwable text.
     */
    public void info(@Nullable String s, @Nullable Throwable throwable) {
        String string = LoggerFactory.convertThrowableToString(throwable);

        LoggerFactory.dispatchLog(Log.INFO,s,"---crash---");
        LoggerFactory.dispatchLog(Log.INFO,tag,s+","+string);
    }

    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public void warn(@Nullable String s) {
        LoggerFactory.dispatchLog(Log.WARN,tag,s);
    }

    public void warn(@Nullable String s, @NotNull Object... objects) {
        LogTuple tuple = MessageFormatter.format(s, objects);
        String log = LoggerFactory.convertTupleToStr(tuple);

        LoggerFactory.dispatchLog(Log.WARN,tag,log);
    }

    @Override
    public void warn(@Nullable String s, @Nullable Object o) {
        LogTuple tuple = MessageFormatter.format(s, new Object[]{o});
        String log = LoggerFactory.convertTupleToStr(tuple);

        LoggerFactory.dispatchLog(Log.WARN,tag,log);
    }

    @Override
    public void warn(@Nullable String s, @Nullable Object o, @Nullable Object o2) {
        LogTuple tuple = MessageFormatter.format(s, new Object[]{o, o2});
        String log = LoggerFactory.convertTupleToStr(tuple);

        LoggerFactory.dispatchLog(Log.WARN,tag,log);
    }

    @Override
    public void warn(@Nullable String s, @Nullable Throwable throwable) {
        // Uses the same two-line layout as info with a throwable; in the written file the warn
        // level appears as W.
        String string = LoggerFactory.convertThrowableToString(throwable);

        LoggerFactory.dispatchLog(Log.WARN,s,"---crash---");
        LoggerFactory.dispatchLog(Log.WARN,tag,s+","+string);
    }

    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public void error(@Nullable String s) {
        LoggerFactory.dispatchLog(Log.ERROR,tag,s);
    }

    public void error(@Nullable String s, @NotNull Object... objects) {
        LogTuple tuple = MessageFormatter.format(s, objects);
        String log = LoggerFactory.convertTupleToStr(tuple);

        LoggerFactory.dispatchLog(Log.ERROR,tag,log);
    }

    public void error(@Nullable String s, @Nullable Object o) {
        LogTuple tuple = MessageFormatter.format(s, new Object[]{o});
        String log = LoggerFactory.convertTupleToStr(tuple);

        LoggerFactory.dispatchLog(Log.ERROR,tag,log);
    }

    public void error(@Nullable String s, @Nullable Object o, @Nullable Object o2) {
        LogTuple tuple = MessageFormatter.format(s, new Object[]{o, o2});
        String log = LoggerFactory.convertTupleToStr(tuple);

        LoggerFactory.dispatchLog(Log.ERROR,tag,log);
    }

    @Override
    public void error(@Nullable String s, @Nullable Throwable throwable) {
        // Unlike the other throwable overloads, this one uses Android's full stack trace string
        // with a newline separator and emits a single line with no marker.
        String log = s +"\n"+ Log.getStackTraceString(throwable);

        LoggerFactory.dispatchLog(Log.ERROR,tag,log);
    }
}
