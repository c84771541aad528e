package com.syrovik.question.yjdwzzp.database.business.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syrovik.question.yjdwzzp.database.business.room.entity.Collect
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The user's collected questions.
 */
@Dao
abstract class CollectionDao {

    @Insert
    abstract fun addCollection(collect: Collect): Completable

    @Query("DELETE FROM collect WHERE questionId = :questionId AND userId = :userId")
    protected abstract fun removeCollection(questionId: Long, userId: Long): Completable

    /**
     * Removes the question's collection; a Collect built before its insert has no id yet.
     */
    fun removeCollection(collect: Collect): Completable = removeCollection(collect.questionId, collect.userId)

    /**
     * Fails with EmptyResultSetException when the question is not collected.
     */
    @Query("SELECT * FROM collect WHERE questionId = :questionId AND userId = :userId LIMIT 1")
    abstract fun getCollection(questionId: String, userId: String): Single<Collect>
}
