// Stand-in for React Native's bridge, whose native arrays and maps can't run on the JVM: called members only.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}

interface NativeModule {
    fun getName(): String
}

open class ReactApplicationContext(base: Context) : ContextWrapper(base)

/**
 * This stub drops reactContext, whereas React Native's class keeps it and returns it from
 * getReactApplicationContext.
 */
abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule

@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface ReadableArray {
    fun size(): Int
    fun getInt(index: Int): Int
}

class WritableNativeMap {
    private val values = HashMap<String, Any?>()
    fun putString(key: String, value: String?) { values[key] = value }
    fun toHashMap() = HashMap(values)
}

class WritableNativeArray : ReadableArray {
    private val values = ArrayList<Any?>()
    fun pushInt(value: Int) { values.add(value) }
    fun pushMap(map: WritableNativeMap?) { values.add(map?.toHashMap()) }
    override fun size() = values.size
    override fun getInt(index: Int) = values[index] as Int
    fun toArrayList() = ArrayList(values)
    override fun toString() = values.toString()
}
