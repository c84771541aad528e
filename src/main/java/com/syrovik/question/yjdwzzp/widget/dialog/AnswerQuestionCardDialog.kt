/*
 * Builds the answer card dialog in builder style. create takes the activity, each setter returns
 * this, and show reads whatever was set before it. setData must come before show, because show
 * draws one grid cell per record in list order. A cell hands its zero-based page index to the
 * switch listener. Submit and redo dismiss the dialog first, then call the listener.
 */
package com.syrovik.question.yjdwzzp.widget.dialog

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syrovik.question.yjdwzzp.R
import com.syrovik.question.yjdwzzp.databinding.DialogAnswerCardBinding
import com.syrovik.question.yjdwzzp.entity.AnswerQuestionRecordBean
import com.syrovik.question.yjdwzzp.utils.ResourceUtils
import com.syrovik.question.yjdwzzp.view.helper.ACommonConfirmCancel

/**
 * The answer card: a numbered cell for each page of the set, answered and unanswered apart, and
 * right and wrong apart when the resolution flag is on. A cell jumps to its page, submit calls
 * onConfirm and redo calls onCancel.
 */
class AnswerQuestionCardDialog private constructor(private val activity: Activity) {

    /**
     * Gets the zero-based page index, not the question id.
     */
    private var switchQuestionListener: ((Int) -> Unit)? = null
    private var listener: ACommonConfirmCancel? = null
    private var answerResolveFlag = false
    private var questionId = 0L
    /**
     * Stays empty until setData, so show without data draws a card with no cells.
     */
    private var records: List<AnswerQuestionRecordBean> = emptyList()
    private var dialog: AlertDialog? = null

    fun setSwitchQuestionListener(listener: (Int) -> Unit) = apply { switchQuestionListener = listener }

    fun setListener(listener: ACommonConfirmCancel) = apply { this.listener = listener }

    fun setAnswerResolveFlag(flag: Boolean) = apply { answerResolveFlag = flag }

    /**
     * The question on show, whose cell is drawn bold.
     */
    fun setQuestionId(id: Long) = apply { questionId = id }

    /**
     * The pages' records as Gson JSON, in page order.
     */
    fun setData(json: String) = apply {
        // Gson fills each bean from JSON fields named like its properties. The list order sets the
        // page numbers.
        records = Gson().fromJson(json, object : TypeToken<List<AnswerQuestionRecordBean>>() {}.type)
    }

    fun show() {
        val binding = DialogAnswerCardBinding.inflate(activity.layoutInflater)
        // The record at index i draws the cell labelled i + 1.
        records.forEachIndexed { index, record -> binding.glAnswerCard.addView(createCell(index, record)) }
        binding.btnAnswerCardSubmit.setOnClickListener {
            // The dialog closes before the callback, so the listener may leave the screen or open
            // another one.
            dismiss()
            listener?.onConfirm()
        }
        binding.btnAnswerCardRedo.setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        // The shown dialog is kept so that dismiss can close it later.
        dialog = AlertDialog.Builder(activity).setView(binding.root).show()
    }

    fun dismiss() {
        // Does nothing before show, while dialog is still null.
        dialog?.dismiss()
    }

    private fun createCell(index: Int, record: AnswerQuestionRecordBean): TextView {
        val cell = TextView(activity)
        // Cells are 40 dp square. For example, a density of 3.0 gives 120 px with 15 px margins on
        // each side.
        val size = (40 * activity.resources.displayMetrics.density).toInt()
        cell.layoutParams = GridLayout.LayoutParams().apply {
            width = size
            height = size
            setMargins(size / 8, size / 8, size / 8, size / 8)
        }
        cell.gravity = Gravity.CENTER
        cell.text = (index + 1).toString()
        // An unanswered cell is always card_unanswered. An answered cell is card_answered while
        // the resolution flag is off; with the flag on it turns option_right or option_error.
        val color = when {
            !record.isAnswer -> R.color.card_unanswered
            !answerResolveFlag -> R.color.card_answered
            record.isRight -> R.color.option_right
            else -> R.color.option_error
        }
        cell.setBackgroundColor(ResourceUtils.getColor(color))
        // Answered cells get white text and unanswered cells black.
        cell.setTextColor(ResourceUtils.getColor(if (record.isAnswer) R.color.white else R.color.black))
        // The bean's Int id is widened to compare with the Long set through setQuestionId. Every
        // matching cell is bold.
        if (record.questionId.toLong() == questionId) cell.setTypeface(null, Typeface.BOLD)
        cell.setOnClickListener { switchQuestionListener?.invoke(index) }
        return cell
    }

    companion object {
        fun create(activity: Activity) = AnswerQuestionCardDialog(activity)
    }
}
