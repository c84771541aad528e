/*
 * Stand-in for the sign-in service's page, which is not part of this app: one button signs a
 * local user in and returns.
 */
package com.syrovik.question.yjdwzzp.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.syrovik.question.yjdwzzp.utils.PreferenceUtils

/**
 * Signs the local user in.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val button = Button(this)
        button.text = "登录"
        button.setOnClickListener {
            PreferenceUtils.getInstance().userId = LOCAL_USER_ID
            PreferenceUtils.getInstance().isLogin = true
            finish()
        }
        setContentView(button)
    }

    companion object {
        const val LOCAL_USER_ID = "1"

        fun skipToLoginActivityPage(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
