package com.renrinex.android.asdk.core.log;

/**
 * The game's log sink: receives every SDK log line with its android.util.Log level and tag.
 */
public interface LoggedCallBack {
    void onCallBack(int level, String title, String msg);
}
