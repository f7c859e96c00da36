/*
 * Sends each log line first to a registered callback on the caller's thread, then to a background
 * handler that appends it to an hourly text file in the app's files directory. initLogFactory must
 * run before the first write so that SAVE_FILE_PATH names the folder. Until a callback is set,
 * lines are dropped entirely, and the file write is skipped too. The class also hands out
 * DefaultLogger instances and the helpers that turn throwables and formatted tuples into text.
 */
package com.renrinex.android.asdk.core.log;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.renrinex.android.asdk.base.ASDKPublic;
import com.renrinex.android.asdk.core.thread.ReportHandler;
import com.renrinex.android.asdk.core.thread.ThreadHandlers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日志分发：先交给已注册的回调，再在日志线程中追加写入本地日志文件。
 * 未设置回调时日志被丢弃。
 */
public class LoggerFactory implements ASDKPublic {

    public static String SAVE_FILE_PATH;

    public static LoggedCallBack callBack;

    /**
     * A null argument is ignored, so once a callback is set this method cannot clear it.
     */
    public static void setLoggedCallBack(LoggedCallBack callBack) {
        if (callBack == null) {
            return;
        }
        LoggerFactory.callBack = callBack;
    }

    public static void dispatchLog(int level,String title,String msg){
        if(callBack == null){
            return;
        }
        callBack.onCallBack(level,title,msg);

        Handler handler;
        // The null check and the creation both run under the lock on ThreadHandlers.class, so
        // concurrent first dispatches from here create one handler and later calls reuse it.
        synchronized (ThreadHandlers.class){
            if(ThreadHandlers.spareHandler == null) {
                ThreadHandlers.spareHandler = ThreadHandlers.createHandler(ReportHandler.LogWriteDBHandler);
            }

            handler = ThreadHandlers.spareHandler;
        }

        // The write is posted rather than done inline so that file I/O runs on the handler's
        // thread.
        handler.post(()->{
            /* 子线程写入本地日志*/
            writeToFile(title,level,msg);
        });
    }

    /**
     * 初始化参数
     * */
    public static void initLogFactory(Context context){
        SAVE_FILE_PATH = context.getFilesDir().getAbsolutePath() + "/asdklog";
        File file = new File(SAVE_FILE_PATH);

        if(file.exists()){
            return;
        }
        file.mkdir();
    }

    /**
     * 将数据追加写入本地文件，路径为 应用 files 目录下的 asdklog/，每小时一个文件
     * */
    public static void writeToFile(String title,int level,String msg) {
        try {
            // With this hour-level pattern, all lines from the same local clock hour go to one
            // file, which is opened in append mode and closed again after each line.
            String timeTag = new SimpleDateFormat("yyyy-MM-dd HH",Locale.CHINA).format(System.currentTimeMillis());
            try (FileWriter writer = new FileWriter(SAVE_FILE_PATH+"/"+timeTag+".txt",true)) {
            // Level letters: VERBOSE gives V, DEBUG D, WARN W, ERROR E, and any other value, INFO
            // included, gives I. A line looks like "<time>:W-asdk_net timeout"; when the title is
            // empty, the title and its space are left out.
            if(TextUtils.isEmpty(title)){
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.CHINA).format(System.currentTimeMillis())
                                +":"+
                                (level==Log.VERBOSE?"V":
                                        (level==Log.DEBUG?"D":
                                                (level==Log.WARN?"W":
                                                        (level==Log.ERROR?"E":"I")))
                                        )+
                                "-"+
                                msg+"\n"
                );
            }else {
                writer.write(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.CHINA).format(System.currentTimeMillis())
                        +":"+
                        (level==Log.VERBOSE?"V":
                                (level==Log.DEBUG?"D":
                                        (level==Log.WARN?"W":
                                                (level==Log.ERROR?"E":"I")))
                        )+
                        "-"+
                        title+
                                " "+
                        msg+"\n"
                );
            }
            }
        } catch (IOException e) {
            // A write failure is only printed, so the line is lost and the caller never hears of
            // it.
            e.printStackTrace();
        }
    }


    public static Logger2 getLogger(String name) {
        return new DefaultLogger(name);
    }

    public static String convertThrowableToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(throwable.getMessage())) {
            sb.append("message: ")
                    .append(throwable.getMessage())
                    .append("\n");
        }

        StackTraceElement[] elements = throwable.getStackTrace();

        // Output stops at 20 frames; null elements are skipped but still count toward that limit.
        // Causes are not included.
        for (int i=0; i<elements.length && i<20; i++) {
            StackTraceElement element = elements[i];

            if (element != null) {
                sb.append("\t\t")
                        .append(element.toString())
                        .append("\n");
            }
        }

        return sb.toString();
    }

    public static String convertTupleToStr(LogTuple tuple) {
        if (tuple == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // An empty message is skipped, so a tuple holding only a throwable yields a string that
        // begins with a newline.
        if (!TextUtils.isEmpty(tuple.message)) {
            sb.append(tuple.message);
        }

        if (tuple.throwable != null) {
            sb.append("\n").append(LoggerFactory.convertThrowableToString(tuple.throwable));
        }

        return sb.toString();
    }
}
