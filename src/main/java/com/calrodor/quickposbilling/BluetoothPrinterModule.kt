/*
 * Exposes a React Native module that lists bonded Bluetooth devices, opens an RFCOMM socket to one
 * by address, and writes raw bytes to it. connectDevice stores the socket and its output stream in
 * two volatile fields, and printEscPosBytes reads them, so a connect must succeed before any
 * print. Both run as tasks on one single-thread executor, so a print queued after a connect sees
 * that connect's result. Each call settles its promise, resolving with a list or true, or
 * rejecting with an error code.
 */
package com.calrodor.quickposbilling

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.Executors

class BluetoothPrinterModule(reactContext: ReactApplicationContext) 
    : ReactContextBaseJavaModule(reactContext) {

    /**
     * Volatile so values written on the worker thread are seen by isConnected and disconnect on
     * other threads; both stay null until a connect succeeds.
     */
    @Volatile private var bluetoothSocket: BluetoothSocket? = null
    @Volatile private var outputStream: OutputStream? = null

    // Connects and prints take turns on one worker thread, so none swaps another's socket.
    private val executor = Executors.newSingleThreadExecutor()

    // Standard Serial Port Profile (SPP) UUID
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    override fun getName(): String {
        return "BluetoothPrinter"
    }

    @ReactMethod
    fun getPairedDevices(promise: Promise) {
        try {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // getDefaultAdapter returns null on hardware without Bluetooth, so that case and a
            // switched-off radio both reject before bondedDevices is read.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                promise.reject("BT_DISABLED", "Bluetooth is not enabled on this device")
                return
            }

            val deviceList = WritableNativeArray()
            val pairedDevices: Set<BluetoothDevice>? = bluetoothAdapter.bondedDevices

            pairedDevices?.forEach { device ->
                val deviceMap = WritableNativeMap()
                // A device without a readable name still gets an entry, under the fallback label.
                deviceMap.putString("name", device.name ?: "Unknown Printer")
                deviceMap.putString("address", device.address)
                deviceList.pushMap(deviceMap)
            }

            promise.resolve(deviceList)
        } catch (e: Exception) {
            promise.reject("BT_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun connectDevice(address: String, promise: Promise) {
        // connect() blocks until it succeeds or fails, so it runs on the worker thread, and the
        // promise is settled from that thread.
        executor.execute {
            try {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val device: BluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
                
                // Cleanup of any existing connections
                try { bluetoothSocket?.close() } catch (e: Exception) {}

                try {
                    // Try 1: Standard SPP connection by UUID
                    bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)
                    bluetoothSocket?.connect()
                } catch (e: Exception) {
                    // Try 2: Fallback using createRfcommSocket(1) via reflection
                    try { bluetoothSocket?.close() } catch (ex: Exception) {}
                    try {
                        // The method is looked up by reflection and called with channel 1.
                        val method = device.javaClass.getMethod("createRfcommSocket", Int::class.javaPrimitiveType)
                        bluetoothSocket = method.invoke(device, 1) as BluetoothSocket
                        bluetoothSocket?.connect()
                    } catch (fallbackEx: Exception) {
                        // When the fallback also fails, the first attempt's exception is rethrown,
                        // so the rejection reports the UUID attempt.
                        throw e
                    }
                }
                    
                outputStream = bluetoothSocket?.outputStream

                promise.resolve(true)
            } catch (e: Exception) {
                // Both fields are cleared so isConnected and printEscPosBytes treat a failed
                // connect as not connected.
                try { bluetoothSocket?.close() } catch (ex: Exception) {}
                bluetoothSocket = null
                outputStream = null
                promise.reject("CONNECT_ERROR", e.message ?: "Failed to connect to Bluetooth printer", e)
            }
        }
    }

    @ReactMethod
    fun isConnected(promise: Promise) {
        promise.resolve(bluetoothSocket?.isConnected == true)
    }

    @ReactMethod
    fun disconnect(promise: Promise) {
        try {
            // If either close throws, the fields keep their old values and the promise rejects.
            outputStream?.close()
            bluetoothSocket?.close()
            outputStream = null
            bluetoothSocket = null
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("DISCONNECT_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun printEscPosBytes(bytesArray: ReadableArray, promise: Promise) {
        executor.execute {
            try {
                // A print queued after a failed connect rejects here instead of reaching the null
                // stream below.
                if (bluetoothSocket == null || bluetoothSocket?.isConnected != true || outputStream == null) {
                    promise.reject("NOT_CONNECTED", "Bluetooth thermal printer is not connected")
                    return@execute
                }

                val byteBuffer = ByteArray(bytesArray.size())
                for (i in 0 until bytesArray.size()) {
                    // toByte keeps only the low 8 bits, so 255 becomes byte -1 (0xFF) and 256
                    // becomes 0. Callers should pass values in 0..255.
                    byteBuffer[i] = bytesArray.getInt(i).toByte()
                }

                // The whole job goes out in one write and flush; an empty array writes nothing and
                // still resolves true.
                outputStream!!.write(byteBuffer)
                outputStream!!.flush()

                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject("PRINT_ERROR", e.message ?: "Failed to print bytes", e)
            }
        }
    }
}
