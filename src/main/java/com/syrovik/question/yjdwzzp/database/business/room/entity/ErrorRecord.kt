package com.syrovik.question.yjdwzzp.database.business.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A wrong answer, listed in My Mistakes.
 */
@Entity(tableName = "error_record")
class ErrorRecord {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var userId: Long = 0
    var questionId: Long = 0
    var parentIdAll: String? = null
    @JvmField
    var isRight: Int = 0
    var userAnswer: String? = null
    // The chapter code
    var code: String? = null
}
