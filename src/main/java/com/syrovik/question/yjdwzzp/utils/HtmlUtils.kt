package com.syrovik.question.yjdwzzp.utils

import android.content.Context
import android.text.Spanned
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Turns the question bank's HTML into styled text.
 */
object HtmlUtils {

    /**
     * The label followed by the value in the given colour, for example "正确答案 B" with B green.
     */
    fun convertHtmlText(label: String, value: String, color: String): Spanned =
        HtmlCompat.fromHtml("$label<font color=\"$color\">$value</font>", HtmlCompat.FROM_HTML_MODE_LEGACY)

    /**
     * The HTML as styled text for the given view.
     */
    fun convertHtml(html: String, context: Context, textView: TextView): Spanned =
        HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
