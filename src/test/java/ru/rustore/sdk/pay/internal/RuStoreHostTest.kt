package ru.rustore.sdk.pay.internal

import com.renrinex.android.asdk.example.Host
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before

/** The pay sheet's tests run the example host with the RuStore channel's app, initialised. */
abstract class RuStoreHostTest {

    protected val lines = CopyOnWriteArrayList<String>()
    protected lateinit var host: Host

    @Before
    fun setUp() {
        host = Host(out = { lines.add(it) })
        host.run("init rustore1")
        assertTrue(host.awaitLog("begin init success"))
    }

    @After
    fun tearDown() = host.close()
}
