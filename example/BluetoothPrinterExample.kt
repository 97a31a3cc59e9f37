// The start: plays React Native's part, calling the module from the app's package as JavaScript would.
package com.calrodor.quickposbilling

import android.bluetooth.BluetoothAdapter
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
class BluetoothPrinterExample {
    /**
     * Runs the call against a fresh TestPromise, waits up to 10 seconds for it to settle, and
     * prints the outcome, for example "resolved true" or "rejected NOT_CONNECTED: ...".
     */
    private fun js(call: String, method: (Promise) -> Unit) =
        println("BluetoothPrinter.$call -> ${TestPromise().also(method).await()}")

    @Test
    fun run() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // The tests show getPairedDevices rejecting with BT_DISABLED while the shadow adapter is
        // off, so it is switched on first.
        shadowOf(adapter).setEnabled(true)
        val printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also { shadowOf(it).setName("Counter") }
        // The second device has no name, and the tests show such devices listed as "Unknown
        // Printer".
        shadowOf(adapter).setBondedDevices(setOf(printer, ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB")))

        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        // single throws unless exactly one module is named "BluetoothPrinter", and the cast fails
        // if that module is another class.
        val module = BluetoothPrinterPackage().createNativeModules(context)
            .single { it.getName() == "BluetoothPrinter" } as BluetoothPrinterModule
        val receipt = WritableNativeArray()
        (byteArrayOf(0x1B, 0x40) + "Total 12.50\n".toByteArray()).forEach { receipt.pushInt(it.toInt()) }

        js("getPairedDevices()") { module.getPairedDevices(it) }
        // Printing is tried once before connecting and once after, so the two printed outcomes can
        // be compared.
        js("printEscPosBytes(receipt)") { module.printEscPosBytes(receipt, it) }
        js("connectDevice(\"${printer.address}\")") { module.connectDevice(printer.address, it) }
        js("isConnected()") { module.isConnected(it) }
        js("printEscPosBytes(receipt)") { module.printEscPosBytes(receipt, it) }
        // Every caller gets the same shadow socket: the module's.
        val sink = shadowOf(printer.createRfcommSocketToServiceRecord(null)).outputStreamSink
        // available() is the count of bytes written so far, so this drains the whole sink and
        // shows each byte as two uppercase hex digits, such as "1B 40".
        println("printer received: " + sink.readNBytes(sink.available()).joinToString(" ") { "%02X".format(it) })
        js("disconnect()") { module.disconnect(it) }
    }
}
