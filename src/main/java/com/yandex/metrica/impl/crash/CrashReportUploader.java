/*
 * Routes crash reports through a ReportStorage, which resolves each report to its file and hands
 * that file to a callback. Every callback here ends by passing the file's absolute path to
 * CrashpadServiceHelper.handleCrashFile. The typed overloads and the ReportHandler overrides
 * differ only in which callback class they pass, and the two callbacks behave the same.
 */
package com.yandex.metrica.impl.crash;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.yandex.metrica.impl.ac.CrashpadServiceHelper;

import java.io.File;

/**
 * Callers must be on API level 21 or higher.
 */
@RequiresApi(21)
public class CrashReportUploader
    implements ReportHandler
{

    @NonNull
    private final ReportStorage reporter;

    public CrashReportUploader(@NonNull ReportStorage reportstorage)
    {
        reporter = reportstorage;
    }

    public void sendReport(@NonNull CrashReport crashreport)
    {
        reporter.useReportFile(crashreport, new SuccessCallback(this, crashreport));
    }

    @Override
    public void sendReport(@NonNull Object obj)
    {
        // An argument that is not a CrashReport throws ClassCastException here, before storage is
        // touched.
        CrashReport crashreport = (CrashReport)obj;
        reporter.useReportFile(crashreport, new FailureCallback(this, crashreport));
    }

    public void discardReport(@NonNull CrashReport crashreport)
    {
        reporter.useReportFile(crashreport, new FailureCallback(this, crashreport));
    }

    @Override
    public void discardReport(@NonNull Object obj)
    {
        CrashReport crashreport = (CrashReport)obj;
        reporter.useReportFile(crashreport, new SuccessCallback(this, crashreport));
    }

    private static class SuccessCallback
        implements FileCallback
    {

        private final CrashReportUploader uploader;
        private final CrashReport report;

        @Override
        public void onFileReady(Object obj)
        {
            // Assumes storage supplies a File; its absolute path seeds a CrashpadPathCallback,
            // which does the actual handling.
            File file = (File)obj;
            (new CrashReportUploader.CrashpadPathCallback(file.getAbsolutePath())).onFileReady(file);
        }

        SuccessCallback(CrashReportUploader crashreportuploader, CrashReport crashreport)
        {
            uploader = crashreportuploader;
            report = crashreport;
        }
    }


    private static class FailureCallback
        implements FileCallback
    {

        private final CrashReportUploader uploader;
        private final CrashReport report;

        @Override
        public void onFileReady(Object obj)
        {
            // Same steps as SuccessCallback, so both routes lead to identical handling.
            File file = (File)obj;
            (new CrashReportUploader.CrashpadPathCallback(file.getAbsolutePath())).onFileReady(file);
        }

        FailureCallback(CrashReportUploader crashreportuploader, CrashReport crashreport)
        {
            uploader = crashreportuploader;
            report = crashreport;
        }
    }


    /**
     * Holds a path fixed at construction; onFileReady ignores its argument and hands only that
     * stored path to the helper.
     */
    public static class CrashpadPathCallback
        implements FileCallback
    {

        @NonNull
        private final String path;

        @Override
        public void onFileReady(Object obj)
        {
            obj = (File)obj;
            CrashpadServiceHelper.handleCrashFile(path);
        }

        public CrashpadPathCallback(@NonNull String s)
        {
            path = s;
        }
    }

}
