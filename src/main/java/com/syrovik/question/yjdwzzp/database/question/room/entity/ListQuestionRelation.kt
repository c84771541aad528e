package com.syrovik.question.yjdwzzp.database.question.room.entity

/**
 * Links question [questionId] to subject [typeCode] and chapter [code].
 */
class ListQuestionRelation(val questionId: Int, val typeCode: String, val code: String)
