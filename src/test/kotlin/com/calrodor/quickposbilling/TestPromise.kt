/*
 * Records how the module settled a promise and lets the test thread block until it did. Both
 * reject overloads store the code and message, and a null code means the promise resolved.
 */
package com.calrodor.quickposbilling

import com.facebook.react.bridge.Promise
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Plays React Native's promise: keeps what the module settled it with. */
class TestPromise : Promise {
    private val settled = CountDownLatch(1)
    var value: Any? = null
    var code: String? = null
    var message: String? = null

    override fun resolve(value: Any?) {
        this.value = value
        // The latch is counted down after the fields are written, so once await returns, the test
        // thread sees the stored value.
        settled.countDown()
    }

    override fun reject(code: String, message: String?) = reject(code, message, null)

    override fun reject(code: String, message: String?, throwable: Throwable?) {
        this.code = code
        this.message = message
        settled.countDown()
    }

    /**
     * If the latch is not released within 10 seconds, check throws IllegalStateException with the
     * message "promise never settled".
     */
    fun await() = apply { check(settled.await(10, TimeUnit.SECONDS)) { "promise never settled" } }

    override fun toString() = if (code != null) "rejected $code: $message" else "resolved $value"
}
