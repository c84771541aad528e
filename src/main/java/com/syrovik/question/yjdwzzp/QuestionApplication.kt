package com.syrovik.question.yjdwzzp

import android.app.Application

/**
 * The application: hands its context to the utilities (preferences, resources, toasts).
 */
class QuestionApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: QuestionApplication
            private set
    }
}
