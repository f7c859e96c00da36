package com.renrinex.android.asdk.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Start command: mvn -B -ntp -q test -Dtest=ExampleHost -Dhost.args="init demo1;products gem_60,gem_300"
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        Host().runAll(System.getProperty("host.args") ?: "")
    }
}
