/*
 * Reads single questions from the bundled question bank. The encoded columns are returned as
 * stored; callers decode them with AESUtils.
 */
package com.syrovik.question.yjdwzzp.database.question.room.dao

import android.database.sqlite.SQLiteDatabase

import com.syrovik.question.yjdwzzp.database.question.room.entity.Question

/**
 * Looks up question rows by id.
 */
class QuestionDatabaseDao private constructor() {

    /**
     * Returns the question with the given [id], or null when there is none.
     */
    fun queryQuestion(db: SQLiteDatabase, id: Int): Question? {
        db.rawQuery(
            "SELECT id, question_type, question, answer_json, answer, resolve" +
                " FROM question WHERE id = ?",
            arrayOf(id.toString())
        ).use { c ->
            if (!c.moveToFirst()) return null
            return Question(
                c.getLong(0),
                c.getInt(1),
                c.getString(2) ?: "",
                c.getString(3) ?: "",
                c.getString(4) ?: "",
                // A NULL resolve stays null, an empty one stays ""
                if (c.isNull(5)) null else c.getString(5)
            )
        }
    }

    /**
     * Holds the lazily created single instance.
     */
    companion object {
        private val singleton: QuestionDatabaseDao by lazy { QuestionDatabaseDao() }

        /**
         * Returns the single instance.
         */
        fun getInstance(): QuestionDatabaseDao {
            return singleton
        }
    }
}
