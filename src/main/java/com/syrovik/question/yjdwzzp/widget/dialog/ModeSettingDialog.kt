/*
 * Offers day and night mode as a two-item list. A pick calls the listener set through the
 * builder-style setListener; with no listener, a pick does nothing.
 */
package com.syrovik.question.yjdwzzp.widget.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.syrovik.question.yjdwzzp.view.helper.ACommonConfirmMode

/**
 * Picks the answering screen's colours: day mode calls onConfirm, night mode onCancel.
 */
class ModeSettingDialog private constructor(private val activity: Activity) {

    private var listener: ACommonConfirmMode? = null

    fun setListener(listener: ACommonConfirmMode) = apply { this.listener = listener }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("模式设置")
            .setItems(arrayOf("日间模式", "夜间模式")) { _, which ->
                if (which == 0) listener?.onConfirm() else listener?.onCancel()
            }
            .show()
    }

    companion object {
        fun create(activity: Activity) = ModeSettingDialog(activity)
    }
}
