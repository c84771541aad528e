/*
 * Binds activity_main.xml: the root LinearLayout and llMainSubjects, a LinearLayout child found
 * once by id when bind runs.
 */
package com.syrovik.question.yjdwzzp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.syrovik.question.yjdwzzp.R

/** View binding for layout `activity_main.xml`. */
class ActivityMainBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val llMainSubjects: LinearLayout
) : ViewBinding {

    /**
     * Narrows ViewBinding's View return type to LinearLayout, so callers can use it without a
     * cast.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * A root of another class, or llMainSubjects declared as a different view type, throws
         * ClassCastException here.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityMainBinding = ActivityMainBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.llMainSubjects)
        )
    }
}
