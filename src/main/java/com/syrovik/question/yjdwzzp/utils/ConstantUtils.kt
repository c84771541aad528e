package com.syrovik.question.yjdwzzp.utils

/**
 * App-wide constants.
 */
object ConstantUtils {

    /**
     * The default question mode: 1 is study mode, which shows the resolution in place.
     */
    const val DEFAULT_QUESTION_TYPE_CURRENT_MODE = 1
}
