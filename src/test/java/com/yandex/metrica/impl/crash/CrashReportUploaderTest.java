/*
 * Writes a three-byte dump into a temporary crashes folder. It checks that sending and then
 * discarding a report by that file name each pass the file's absolute path to
 * CrashpadServiceHelper, once, in that order. handledFiles is static and is cleared before the
 * calls.
 */
package com.yandex.metrica.impl.crash;

import static org.junit.Assert.assertEquals;

import com.yandex.metrica.impl.ac.CrashpadServiceHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportUploaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sendAndDiscardHandTheStoredCrashFileToTheCrashHelper() throws Exception {
        File dir = tmp.newFolder("crashes");
        File dump = new File(dir, "crash-1.dmp");
        Files.write(dump.toPath(), new byte[] {1, 2, 3});
        CrashpadServiceHelper.handledFiles.clear();
        // The report names only the file; the storage over dir must resolve it to the path of
        // dump.
        ReportHandler handler = new CrashReportUploader(new ReportStorage(dir));

        handler.sendReport(new CrashReport("crash-1.dmp"));
        handler.discardReport(new CrashReport("crash-1.dmp"));

        assertEquals(Arrays.asList(dump.getAbsolutePath(), dump.getAbsolutePath()), CrashpadServiceHelper.handledFiles);
    }
}
