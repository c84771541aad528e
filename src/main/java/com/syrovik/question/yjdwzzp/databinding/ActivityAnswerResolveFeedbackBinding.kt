/*
 * Wraps activity_answer_resolve_feedback.xml, whose binding exposes only the root LinearLayout and
 * no child views. inflate builds the layout and passes it to bind.
 */
package com.syrovik.question.yjdwzzp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.syrovik.question.yjdwzzp.R

/** View binding for layout `activity_answer_resolve_feedback.xml`. */
class ActivityAnswerResolveFeedbackBinding private constructor(
    private val rootView: LinearLayout
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityAnswerResolveFeedbackBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityAnswerResolveFeedbackBinding {
            // Inflating without attaching means bind receives the LinearLayout root itself; only
            // afterwards is it added to a non-null parent when requested.
            val root = inflater.inflate(R.layout.activity_answer_resolve_feedback, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Throws ClassCastException when the layout's root is not a LinearLayout.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityAnswerResolveFeedbackBinding = ActivityAnswerResolveFeedbackBinding(
            rootView as LinearLayout
        )
    }
}
