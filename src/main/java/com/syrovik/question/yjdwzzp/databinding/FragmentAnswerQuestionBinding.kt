/*
 * Binds fragment_answer_question.xml, whose root is a ScrollView holding eighteen named children:
 * fourteen TextViews, two Buttons and two LinearLayouts, llQuestionOptions and
 * clQuestionResolveLayout. Every lookup happens once in bind, so each field keeps the view it got
 * there for the binding's lifetime. inflate is the usual entry; bind suits a view already
 * inflated.
 */
package com.syrovik.question.yjdwzzp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syrovik.question.yjdwzzp.R

/** View binding for layout `fragment_answer_question.xml`. */
class FragmentAnswerQuestionBinding private constructor(
    private val rootView: ScrollView,
    @JvmField val tvQuestionCurrentIndex: TextView,
    @JvmField val tvQuestionTotalCount: TextView,
    @JvmField val tvQuestionType: TextView,
    @JvmField val tvQuestionAnswerTitle: TextView,
    @JvmField val tvQuestionStem: TextView,
    @JvmField val llQuestionOptions: LinearLayout,
    @JvmField val btnMultipleChooseSure: Button,
    @JvmField val viewAnswerBtn: Button,
    @JvmField val clQuestionResolveLayout: LinearLayout,
    @JvmField val tvQuestionRightAnswerText: TextView,
    @JvmField val tvQuestionUserAnswerText: TextView,
    @JvmField val tvQuestionAnswerResolveTitle: TextView,
    @JvmField val tvQuestionAnswerResolveContent: TextView,
    @JvmField val tvQuestionAnswerFeedbackTitle: TextView,
    @JvmField val tvQuestionAnswerFeedback: TextView,
    @JvmField val tvQuestionAnswerNoteTitle: TextView,
    @JvmField val tvQuestionAnswerAddNote: TextView,
    @JvmField val tvQuestionAnswerNoteContent: TextView
) : ViewBinding {

    /**
     * Returns the ScrollView type so callers can scroll it without a cast.
     */
    override fun getRoot(): ScrollView = rootView

    companion object {
        /**
         * The one-argument form inflates without a parent, so the root's layout_ attributes are
         * ignored and nothing is attached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentAnswerQuestionBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentAnswerQuestionBinding {
            // Attach false keeps the returned view the ScrollView itself; inflating with attach
            // true would return parent instead, and bind would cast the wrong view.
            val root = inflater.inflate(R.layout.fragment_answer_question, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Fourteen of the children are TextViews, so swapping two of their lookups compiles and
         * runs but binds each field to the other's view; the order must follow the constructor.
         */
        @JvmStatic
        fun bind(rootView: View): FragmentAnswerQuestionBinding = FragmentAnswerQuestionBinding(
            rootView as ScrollView,
            rootView.findViewById(R.id.tvQuestionCurrentIndex),
            rootView.findViewById(R.id.tvQuestionTotalCount),
            rootView.findViewById(R.id.tvQuestionType),
            rootView.findViewById(R.id.tvQuestionAnswerTitle),
            rootView.findViewById(R.id.tvQuestionStem),
            rootView.findViewById(R.id.llQuestionOptions),
            rootView.findViewById(R.id.btnMultipleChooseSure),
            rootView.findViewById(R.id.viewAnswerBtn),
            rootView.findViewById(R.id.clQuestionResolveLayout),
            rootView.findViewById(R.id.tvQuestionRightAnswerText),
            rootView.findViewById(R.id.tvQuestionUserAnswerText),
            rootView.findViewById(R.id.tvQuestionAnswerResolveTitle),
            rootView.findViewById(R.id.tvQuestionAnswerResolveContent),
            rootView.findViewById(R.id.tvQuestionAnswerFeedbackTitle),
            rootView.findViewById(R.id.tvQuestionAnswerFeedback),
            rootView.findViewById(R.id.tvQuestionAnswerNoteTitle),
            rootView.findViewById(R.id.tvQuestionAnswerAddNote),
            rootView.findViewById(R.id.tvQuestionAnswerNoteContent)
        )
    }
}
