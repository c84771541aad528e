package com.syrovik.question.yjdwzzp.database.business.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The user's note on a question.
 */
@Entity(tableName = "note")
class Note {
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null
    var questionId: Long = 0
    var userId: Long = 0
    // The chapter code
    var code: String = ""
    var parentIdAll: String = ""
    var content: String = ""
}
