/*
 * Reports the sign-in state by reading the stored isLogin preference on each call. One lazily made
 * instance serves all callers.
 */
package com.syrovik.question.yjdwzzp.view.helper

import com.syrovik.question.yjdwzzp.utils.PreferenceUtils

/**
 * The sign-in state.
 */
class LoginSingleton private constructor() {

    fun isLogin(): Boolean = PreferenceUtils.getInstance().isLogin

    companion object {
        private val singleton by lazy { LoginSingleton() }

        fun getInstance() = singleton
    }
}
