package com.syrovik.question.yjdwzzp.utils

import android.view.View

/**
 * Small view helpers.
 */
object AndroidUtils {

    /**
     * The view's tag when it is text, else null.
     */
    fun getViewStringTag(view: View): String? = view.tag as? String
}
