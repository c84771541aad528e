package com.syrovik.question.yjdwzzp.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date formatting.
 */
object TimeUtils {

    /**
     * The time as "yyyy-MM-dd HH:mm:ss".
     */
    fun millisecondConvertFullDate(millisecond: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millisecond))
}
