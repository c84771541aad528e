/*
 * Declares business.db, the Room database for the user's own records: five tables, one per listed
 * entity, and one DAO property each. getInstance builds it on the first call and returns that same
 * object afterwards.
 */
package com.syrovik.question.yjdwzzp.database.business.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.syrovik.question.yjdwzzp.database.business.room.dao.CollectionDao
import com.syrovik.question.yjdwzzp.database.business.room.dao.ErrorRecordsDao
import com.syrovik.question.yjdwzzp.database.business.room.dao.MkQuestionDao
import com.syrovik.question.yjdwzzp.database.business.room.dao.NotesDao
import com.syrovik.question.yjdwzzp.database.business.room.dao.RecordsDao
import com.syrovik.question.yjdwzzp.database.business.room.entity.Collect
import com.syrovik.question.yjdwzzp.database.business.room.entity.ErrorRecord
import com.syrovik.question.yjdwzzp.database.business.room.entity.MkQuestion
import com.syrovik.question.yjdwzzp.database.business.room.entity.Note
import com.syrovik.question.yjdwzzp.database.business.room.entity.Records

/**
 * The user's own data: answers, wrong answers, practice histories, collections and notes.
 */
@Database(
    entities = [Records::class, ErrorRecord::class, MkQuestion::class, Collect::class, Note::class],
    version = 1,
    exportSchema = false
)
/**
 * Room generates this subclass and its DAO implementations.
 */
abstract class BusinessDatabase : RoomDatabase() {

    abstract val mkQuestionDao: MkQuestionDao
    abstract val recordsDao: RecordsDao
    abstract val collectionDao: CollectionDao
    abstract val errorRecordsDao: ErrorRecordsDao
    abstract val notesDao: NotesDao

    companion object {
        /**
         * Volatile lets a thread outside the lock see an instance stored by another; the second
         * null check under the lock stops two racing first calls from each building a database.
         */
        @Volatile
        private var instance: BusinessDatabase? = null

        /**
         * The app's one database. Main-thread queries are allowed: My Mistakes deletes a record
         * there.
         */
        fun getInstance(context: Context?): BusinessDatabase =
            instance ?: synchronized(this) {
                // Only this first build reads context, so that call needs a non-null one or !!
                // throws; the application context is kept, not an Activity.
                instance ?: Room.databaseBuilder(context!!.applicationContext, BusinessDatabase::class.java, "business.db")
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
    }
}
