/*
 * Stand-in for the billing service's member centre, which is not part of this app: it answers
 * unpaid, and VIP stays off.
 */
package com.syrovik.question.yjdwzzp.view.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Says that VIP is not active.
 */
class MemberCenterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.text = "VIP未开通"
        setContentView(text)
    }
}
