/*
 * Binds activity_my_mistakes.xml: the root LinearLayout and the RecyclerView rvMyMistakes. Both
 * inflate overloads end in bind, which does every lookup, so the fields never change after
 * construction.
 */
package com.syrovik.question.yjdwzzp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.syrovik.question.yjdwzzp.R

/** View binding for layout `activity_my_mistakes.xml`. */
class ActivityMyMistakesBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val rvMyMistakes: RecyclerView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Without a parent the root's own layout_ attributes are not applied and the view stays
         * detached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMyMistakesBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityMyMistakesBinding {
            val root = inflater.inflate(R.layout.activity_my_mistakes, parent, false)
            // With attachToParent true but parent null, nothing is attached and no error is
            // raised.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ActivityMyMistakesBinding = ActivityMyMistakesBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.rvMyMistakes)
        )
    }
}
