package com.ixvevel.np.shared.database

import a1.g_2
import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import bookmark.BookmarkDao
import x0.b_2

abstract class NewsPointDatabase : RoomDatabase() {
    abstract val bookmarkDao: BookmarkDao?

    companion object {
        @Volatile
        private var instance: NewsPointDatabase? = null
        // Moves the data into a rebuilt bookmark table, since SQLite cannot change a table's
        // primary key in place.
        private val migration2To3 = object : b_2(2, 3) {
            override fun a(database: g_2) {
                database.F("CREATE TABLE IF NOT EXISTS `bookmark_table_new` (`uid` TEXT NOT NULL, `msid` TEXT, `bookmark_item` TEXT, `bookmark_time_stamp` INTEGER, `newsType` INTEGER, `bookmark_type` INTEGER, `thumbnailId` TEXT, PRIMARY KEY(`uid`))")
                // The old bookmark_uid_2 fills both uid and msid, and isweb becomes newsType.
                database.F("INSERT INTO `bookmark_table_new` (`uid`, `msid`, `bookmark_item`, `bookmark_time_stamp`, `newsType`, `bookmark_type`, `thumbnailId`) SELECT `bookmark_uid_2`, `bookmark_uid_2`, `bookmark_item`, `bookmark_time_stamp`, `isweb`, `bookmark_type`, `thumbnailId` FROM `bookmark_table`")
                // Dropped only after the copy, so the rows already exist in the new table.
                database.F("DROP TABLE `bookmark_table`")
                database.F("ALTER TABLE `bookmark_table_new` RENAME TO `bookmark_table`")
            }
        }

        private fun buildDatabase(context: Context): NewsPointDatabase {
            // The application context keeps the cached singleton from holding an Activity.
            return Room.databaseBuilder(
                    context.applicationContext,
                    NewsPointDatabase::class.java,
                    "newspoint_v2"
                )
                    .addMigrations(NewsPointDatabase.Companion.migration2To3).build()
        }

        fun getInstance(
            context: Context): NewsPointDatabase {
            // The first check skips the lock once the instance exists. The volatile field makes
            // this unlocked read see a fully built instance.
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
