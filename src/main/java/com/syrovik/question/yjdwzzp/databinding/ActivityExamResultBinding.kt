/*
 * Gives typed access to activity_exam_result.xml: its root LinearLayout and the TextView
 * tvExamResultContent. Callers use inflate, which inflates and then calls bind, or call bind on a
 * view already inflated.
 */
package com.syrovik.question.yjdwzzp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syrovik.question.yjdwzzp.R

/** View binding for layout `activity_exam_result.xml`. */
class ActivityExamResultBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val tvExamResultContent: TextView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With no parent, the layout_ attributes on the XML root are not applied.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityExamResultBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityExamResultBinding {
            // Passing parent with attach false lets the root take layout params from parent while
            // the method still returns the inflated root.
            val root = inflater.inflate(R.layout.activity_exam_result, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ActivityExamResultBinding = ActivityExamResultBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.tvExamResultContent)
        )
    }
}
