package com.syrovik.question.yjdwzzp.database.business.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syrovik.question.yjdwzzp.database.business.room.entity.MkQuestion
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * Practice histories.
 */
@Dao
abstract class MkQuestionDao {

    /**
     * The user's open (not submitted) histories of that chapter code or date.
     */
    @Query("SELECT * FROM mk_question WHERE userId = :userId AND code = :code AND isSubmit = 0 ORDER BY id DESC")
    abstract fun getUncompletedPractiseHistory(userId: String, code: String): Single<List<MkQuestion>>

    @Query("SELECT * FROM mk_question WHERE id = :id")
    abstract fun getMkQuestion(id: Long): Single<MkQuestion>

    @Insert
    protected abstract fun insert(mkQuestion: MkQuestion): Long

    /**
     * Inserts the history and sets its generated id on it.
     */
    fun generateQuestionRecord(mkQuestion: MkQuestion): Completable =
        Completable.fromAction { mkQuestion.id = insert(mkQuestion) }

    /**
     * Marks the history submitted.
     */
    @Query("UPDATE mk_question SET isSubmit = 1 WHERE id = :id")
    abstract fun updateUncompletedPractiseHistory(id: Long): Completable

    /**
     * Counts one more answer in the history.
     */
    @Query("UPDATE mk_question SET alreadyNum = alreadyNum + 1 WHERE id = :id")
    abstract fun updatePractiseHistoryAlreadyNum(id: Long): Completable
}
