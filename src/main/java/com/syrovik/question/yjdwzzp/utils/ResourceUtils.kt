package com.syrovik.question.yjdwzzp.utils

import androidx.core.content.ContextCompat
import com.syrovik.question.yjdwzzp.QuestionApplication

/**
 * Reads the app's resources without a screen at hand.
 */
object ResourceUtils {

    fun getColor(colorId: Int): Int = ContextCompat.getColor(QuestionApplication.instance, colorId)
}
