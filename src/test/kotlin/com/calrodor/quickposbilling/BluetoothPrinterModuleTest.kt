/*
 * Runs BluetoothPrinterModule against Robolectric's shadow Bluetooth adapter, calling its
 * promise-based methods as the bridge would and checking how each promise settles. setUp turns the
 * adapter on and builds the module through the package, so each test starts with a new module. The
 * helpers wrap each call in a TestPromise and block until it settles. The shadow RFCOMM socket
 * lets the tests read the bytes that were written, hold a connect open, or make the SPP attempt
 * fail.
 */
package com.calrodor.quickposbilling

import android.bluetooth.BluetoothAdapter
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeArray
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class BluetoothPrinterModuleTest {
    private val address = "00:11:22:33:44:55"
    private lateinit var adapter: BluetoothAdapter
    private lateinit var modules: List<NativeModule>
    private lateinit var module: BluetoothPrinterModule

    @Before
    fun setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        modules = BluetoothPrinterPackage().createNativeModules(context)
        // single() also checks that the package returns exactly one module.
        module = modules.single() as BluetoothPrinterModule
    }

    /**
     * Blocks for up to 10 seconds and throws IllegalStateException if the module never resolves or
     * rejects.
     */
    private fun call(method: (Promise) -> Unit) = TestPromise().also(method).await()
    private fun connect(to: String = address) = call { module.connectDevice(to, it) }
    private fun connected() = call { module.isConnected(it) }.value
    /**
     * Each Int becomes one array element, and the module writes it out as a byte, so 255 is read
     * back as -1.
     */
    private fun print(vararg values: Int) =
        call { module.printEscPosBytes(WritableNativeArray().apply { values.forEach(::pushInt) }, it) }
    /**
     * The entries compare equal to plain maps because the stub's pushMap stores a HashMap copy.
     */
    private fun pairedDevices() = (call { module.getPairedDevices(it) }.value as WritableNativeArray).toArrayList()

    // Every caller gets the same shadow socket: the one the module connects over SPP.
    private fun sppSocket() = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(null)

    // The shadow socket throws its connect exception only once it is closed.
    private fun refuseSpp() = sppSocket().let {
        it.close()
        shadowOf(it).setConnectException(IOException("spp refused"))
    }

    @Test
    fun packageHandsReactNativeTheModuleAsBluetoothPrinter() {
        // The list must hold exactly this one name, so any extra module registered by the package
        // fails the test.
        assertEquals(listOf("BluetoothPrinter"), modules.map { it.getName() })
    }

    @Test
    fun listsBondedDevicesWithUnnamedOnesAsUnknownPrinter() {
        val named = ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName("Kitchen") }
        shadowOf(adapter).setBondedDevices(setOf(named, ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF")))

        assertEquals(setOf(mapOf("name" to "Kitchen", "address" to address),
            mapOf("name" to "Unknown Printer", "address" to "AA:BB:CC:DD:EE:FF")), pairedDevices().toSet())
    }

    @Test
    fun pairedDevicesResolveEmptyWithoutBondedSetAndRejectWhenBluetoothIsOff() {
        // A null bonded set resolves to an empty list instead of rejecting.
        shadowOf(adapter).setBondedDevices(null)
        assertEquals(emptyList<Any>(), pairedDevices())

        shadowOf(adapter).setEnabled(false)
        assertEquals("BT_DISABLED", call { module.getPairedDevices(it) }.code)
    }

    @Test
    fun connectsOverSppAndPrintsTheValuesAsBytes() {
        assertEquals(true, connect().value)
        assertEquals(true, connected())

        assertEquals(true, print(0x1B, 0x40, 65, 255).value)
        val sink = shadowOf(sppSocket()).outputStreamSink
        // Byte is signed, so 255 comes back as -1, while 0x1B, 0x40 and 65 keep their values.
        assertEquals(listOf<Byte>(0x1B, 0x40, 65, -1), sink.readNBytes(sink.available()).toList())
    }

    @Test
    fun fallsBackToChannelOneWhenSppFails() {
        refuseSpp()
        // The connect still resolves true because the module falls back to channel 1 once SPP
        // refuses.
        assertEquals(true, connect().value)
    }

    @Test
    fun rejectsWithTheSppErrorWhenBothAttemptsFail() {
        refuseSpp()
        shadowOf(adapter).setEnabled(false) // channel 1 needs Bluetooth on

        // The message is the one from the SPP attempt, not from the channel-1 attempt that failed
        // afterwards.
        assertEquals("CONNECT_ERROR" to "spp refused", connect().let { it.code to it.message })
    }

    @Test
    fun printWaitsForAConnectInProgress() {
        // blockConnect holds the connect open, so the print arrives while connecting is still in
        // progress; both must resolve true once the connect is unblocked, instead of the print
        // rejecting NOT_CONNECTED.
        shadowOf(sppSocket()).blockConnect()
        val connecting = TestPromise().also { module.connectDevice(address, it) }
        val printing = TestPromise().also { module.printEscPosBytes(WritableNativeArray(), it) }
        // The pause keeps the connect blocked long enough for the print call to be pending behind
        // it.
        Thread.sleep(200)
        shadowOf(sppSocket()).unblockConnect()
        assertEquals(listOf(true, true), listOf(connecting, printing).map { it.await().value })
    }

    @Test
    fun malformedAddressRejectsAndDropsTheOldConnection() {
        connect()
        // A malformed address rejects with CONNECT_ERROR, and isConnected then resolves false even
        // though the earlier connect succeeded.
        assertEquals("CONNECT_ERROR", connect("not-an-address").code)
        assertEquals(false, connected())
    }

    @Test
    fun disconnectEndsTheLinkAndPrintingRejects() {
        connect()
        assertEquals(true, call { module.disconnect(it) }.value)
        assertEquals(false, connected())
        // After disconnect, printing rejects with NOT_CONNECTED, the code the module uses when
        // there is no link.
        assertEquals("NOT_CONNECTED", print(0x0A).code)
    }
}
