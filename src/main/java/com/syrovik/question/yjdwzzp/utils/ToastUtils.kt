package com.syrovik.question.yjdwzzp.utils

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.syrovik.question.yjdwzzp.QuestionApplication

/**
 * Shows a short toast.
 */
fun Activity.toast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/**
 * Shows a short toast, also while the fragment is detached.
 */
fun Fragment.toast(text: String) {
    Toast.makeText(context ?: QuestionApplication.instance, text, Toast.LENGTH_SHORT).show()
}
