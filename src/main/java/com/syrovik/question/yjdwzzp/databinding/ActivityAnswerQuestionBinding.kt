/*
 * Holds typed references to the root LinearLayout of activity_answer_question.xml and six of its
 * children, among them a ViewPager and a Chronometer. inflate builds the view tree and hands it to
 * bind, which looks each child up by id once.
 */
package com.syrovik.question.yjdwzzp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.syrovik.question.yjdwzzp.R

/** View binding for layout `activity_answer_question.xml`. */
class ActivityAnswerQuestionBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val viewPagerAnswerQuestion: ViewPager,
    @JvmField val questionTabBar: LinearLayout,
    @JvmField val tvAnswerCollection: TextView,
    @JvmField val tvAnswerCard: TextView,
    @JvmField val tvAnswerSetting: TextView,
    @JvmField val tvAnswerTime: Chronometer
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityAnswerQuestionBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityAnswerQuestionBinding {
            // Inflating with attach false and adding by hand makes root the inflated layout
            // itself, not the parent, while parent still supplies its layout params.
            val root = inflater.inflate(R.layout.activity_answer_question, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Arguments are positional and each findViewById infers its type from the matching
         * parameter, so a view of another class in the XML throws ClassCastException here.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityAnswerQuestionBinding = ActivityAnswerQuestionBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.viewPagerAnswerQuestion),
            rootView.findViewById(R.id.questionTabBar),
            rootView.findViewById(R.id.tvAnswerCollection),
            rootView.findViewById(R.id.tvAnswerCard),
            rootView.findViewById(R.id.tvAnswerSetting),
            rootView.findViewById(R.id.tvAnswerTime)
        )
    }
}
