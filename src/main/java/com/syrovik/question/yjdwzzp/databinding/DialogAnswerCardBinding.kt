/*
 * Binds dialog_answer_card.xml: a GridLayout glAnswerCard and two Buttons, btnAnswerCardRedo and
 * btnAnswerCardSubmit, under a root LinearLayout. inflate creates the views and bind resolves each
 * id once, so the fields hold the same view objects for the binding's lifetime.
 */
package com.syrovik.question.yjdwzzp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.syrovik.question.yjdwzzp.R

/** View binding for layout `dialog_answer_card.xml`. */
class DialogAnswerCardBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val glAnswerCard: GridLayout,
    @JvmField val btnAnswerCardRedo: Button,
    @JvmField val btnAnswerCardSubmit: Button
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogAnswerCardBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogAnswerCardBinding {
            val root = inflater.inflate(R.layout.dialog_answer_card, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The two Buttons share a type, so swapping their lookups would compile and run, wiring
         * redo to the submit view; keep the constructor's order.
         */
        @JvmStatic
        fun bind(rootView: View): DialogAnswerCardBinding = DialogAnswerCardBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.glAnswerCard),
            rootView.findViewById(R.id.btnAnswerCardRedo),
            rootView.findViewById(R.id.btnAnswerCardSubmit)
        )
    }
}
