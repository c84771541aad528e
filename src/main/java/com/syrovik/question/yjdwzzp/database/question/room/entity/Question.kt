package com.syrovik.question.yjdwzzp.database.question.room.entity

/**
 * A question row; stem, option JSON and resolve are AES-encoded, the answer is plain ("A,C").
 */
class Question(
    val id: Long,
    val questionType: Int,
    val question: String,
    val answerJson: String,
    val answer: String,
    val resolve: String?
)
