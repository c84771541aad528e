package com.syrovik.question.yjdwzzp.database.business.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syrovik.question.yjdwzzp.database.business.room.entity.Note
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The user's notes.
 */
@Dao
interface NotesDao {

    /**
     * The newest note on the question; fails with EmptyResultSetException when it has none.
     */
    @Query("SELECT * FROM note WHERE questionId = :questionId AND userId = :userId ORDER BY id DESC LIMIT 1")
    fun getNotes(questionId: String, userId: String): Single<Note>

    /**
     * Adds the note, or replaces the one with its id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveNote(note: Note): Completable
}
