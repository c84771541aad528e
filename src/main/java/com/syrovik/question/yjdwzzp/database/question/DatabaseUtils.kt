/*
 * Owns the handle of the bundled question bank. The database file lives in the app's database
 * folder and is built on first use from the asset script question_bank.sql, which holds one SQL
 * statement per line. Later calls reuse the same open handle.
 */
package com.syrovik.question.yjdwzzp.database.question

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Opens the question bank once and hands out the shared [SQLiteDatabase].
 */
class DatabaseUtils private constructor() {

    // Shared handle, opened on the first getDatabase call
    private var database: SQLiteDatabase? = null

    /**
     * Returns the open question bank. When the database file does not exist yet, it is created
     * and filled from the asset script inside one transaction.
     */
    @Synchronized
    fun getDatabase(context: Context): SQLiteDatabase {
        database?.let { if (it.isOpen) return it }
        val appContext = context.applicationContext
        val file = appContext.getDatabasePath(DATABASE_NAME)
        val isNew = !file.exists()
        file.parentFile?.mkdirs()
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        if (isNew) {
            try {
                createFromAsset(appContext, db)
            } catch (e: Exception) {
                // A half-built file would be taken as ready next time, so it is removed
                db.close()
                SQLiteDatabase.deleteDatabase(file)
                throw e
            }
        }
        database = db
        return db
    }

    /**
     * Runs every non-blank line of the asset script as one statement; lines starting with "--"
     * are comments.
     */
    private fun createFromAsset(context: Context, db: SQLiteDatabase) {
        db.beginTransaction()
        try {
            context.assets.open(SCRIPT_ASSET).bufferedReader(Charsets.UTF_8).useLines { lines ->
                lines.map { it.trim() }
                    .filter { it.isNotEmpty() && !it.startsWith("--") }
                    .forEach { db.execSQL(it) }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * File and asset names, and the lazily created single instance.
     */
    companion object {
        private const val DATABASE_NAME = "question_bank.db"
        private const val SCRIPT_ASSET = "question_bank.sql"

        private val singleton: DatabaseUtils by lazy { DatabaseUtils() }

        /**
         * Returns the single instance.
         */
        fun getInstance(): DatabaseUtils {
            return singleton
        }
    }
}
