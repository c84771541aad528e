package com.syrovik.question.yjdwzzp.utils

import android.content.Context
import com.syrovik.question.yjdwzzp.QuestionApplication

/**
 * The app's settings and the signed-in user, kept in SharedPreferences.
 */
class PreferenceUtils private constructor() {

    private val preferences
        get() = QuestionApplication.instance.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    // VIP is granted by the member service alone, which is not part of this app
    val isVip: Boolean
        get() = preferences.getBoolean(KEY_VIP, false)

    var isLogin: Boolean
        get() = preferences.getBoolean("isLogin", false)
        set(value) = preferences.edit().putBoolean("isLogin", value).apply()

    /**
     * The user's id as text; a guest is user 0.
     */
    var userId: String
        get() = preferences.getString("userId", "0")!!
        set(value) = preferences.edit().putString("userId", value).apply()

    /**
     * Code of the subject last picked, from which daily practice draws.
     */
    var cacheKeMuCode: String
        get() = preferences.getString("cacheKeMuCode", "")!!
        set(value) = preferences.edit().putString("cacheKeMuCode", value).apply()

    /**
     * "1" while a list is in selection mode, else "0".
     */
    var isDelete: String
        get() = preferences.getString("isDelete", "0")!!
        set(value) = preferences.edit().putString("isDelete", value).apply()

    fun setExecTime(time: String) = preferences.edit().putString("execTime", time).apply()

    /**
     * Where the login was started from, for the login page to return there.
     */
    fun setLoginFlow(flow: String) = preferences.edit().putString("loginFlow", flow).apply()

    companion object {
        const val NAME = "question_preferences"
        const val KEY_VIP = "isVip"

        private val singleton by lazy { PreferenceUtils() }

        fun getInstance() = singleton
    }
}
