/*
 * Binds activity_notes.xml: the root LinearLayout, the EditText etNoteContent and the Button
 * btnNoteSave. inflate inflates without attaching, optionally adds the root to parent, then calls
 * bind for the lookups.
 */
package com.syrovik.question.yjdwzzp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.syrovik.question.yjdwzzp.R

/** View binding for layout `activity_notes.xml`. */
class ActivityNotesBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val etNoteContent: EditText,
    @JvmField val btnNoteSave: Button
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityNotesBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityNotesBinding {
            val root = inflater.inflate(R.layout.activity_notes, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each lookup's type comes from its constructor parameter, so swapping the two lookups
         * still compiles but throws ClassCastException at runtime, since a Button is not an
         * EditText.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityNotesBinding = ActivityNotesBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.etNoteContent),
            rootView.findViewById(R.id.btnNoteSave)
        )
    }
}
