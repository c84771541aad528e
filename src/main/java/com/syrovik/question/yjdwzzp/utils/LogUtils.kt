package com.syrovik.question.yjdwzzp.utils

import android.util.Log

/**
 * Logging under the app's tag.
 */
object LogUtils {

    fun logInfo(message: String) {
        Log.i("yjdwzzp", message)
    }
}
