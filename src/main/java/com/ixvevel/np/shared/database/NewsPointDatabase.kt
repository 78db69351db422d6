/*
 * Room database holding bookmarks, kept as one process-wide instance that is built lazily on the
 * first getInstance call. Opening a version 2 file at schema version 3 runs a migration that
 * rebuilds the bookmark table under a new primary key.
 */
package com.ixvevel.np.shared.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import bookmark.BookmarkDao
import bookmark.BookmarkEntity

@Database(entities = [BookmarkEntity::class], version = 3, exportSchema = false)
abstract class NewsPointDatabase : RoomDatabase() {
    abstract val bookmarkDao: BookmarkDao?

    companion object {
        // Volatile makes an instance written by one thread visible to other threads that read it
        // outside the lock.
        @Volatile
        private var instance: NewsPointDatabase? = null
        // SQLite cannot change a primary key in place, so the migration creates a new table,
        // copies the rows, drops the old table and renames the new one into its place.
        private val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `bookmark_table_new` (`uid` TEXT NOT NULL, `msid` TEXT, `bookmark_item` TEXT, `bookmark_time_stamp` INTEGER, `newsType` INTEGER, `bookmark_type` INTEGER, `thumbnailId` TEXT, PRIMARY KEY(`uid`))")
                // The old bookmark_uid_2 column fills both uid and msid, and isweb becomes
                // newsType; the other columns copy across unchanged.
                database.execSQL("INSERT INTO `bookmark_table_new` (`uid`, `msid`, `bookmark_item`, `bookmark_time_stamp`, `newsType`, `bookmark_type`, `thumbnailId`) SELECT `bookmark_uid_2`, `bookmark_uid_2`, `bookmark_item`, `bookmark_time_stamp`, `isweb`, `bookmark_type`, `thumbnailId` FROM `bookmark_table`")
                database.execSQL("DROP TABLE `bookmark_table`")
                database.execSQL("ALTER TABLE `bookmark_table_new` RENAME TO `bookmark_table`")
            }
        }

        private fun buildDatabase(context: Context): NewsPointDatabase {
            return Room.databaseBuilder(
                    context.applicationContext,
                    NewsPointDatabase::class.java,
                    "newspoint_v2"
                )
                    .addMigrations(NewsPointDatabase.Companion.migration2To3).build()
        }

        fun getInstance(
            context: Context): NewsPointDatabase {
            // In this double-checked locking, the outer check skips the lock once the database is
            // built, and the inner check stops two threads that both saw null from building two
            // databases.
            if (NewsPointDatabase.Companion.instance == null) {
                synchronized(this) {
                    if (NewsPointDatabase.Companion.instance == null) {
                        NewsPointDatabase.Companion.instance = NewsPointDatabase.Companion.buildDatabase(context)
                    }
                }
            }
            return NewsPointDatabase.Companion.instance!!
        }
    }
}
