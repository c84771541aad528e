package com.syrovik.question.yjdwzzp.database.business.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One answer the user gave; isRight is 1 when right, 0 when wrong.
 */
@Entity(tableName = "records")
class Records {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var userId: Long = 0
    var questionId: Long? = null
    var parentIdAll: String? = null
    @JvmField
    var isRight: Int = 0
    var userAnswer: String? = null
    // The chapter code
    var code: String? = null
}
