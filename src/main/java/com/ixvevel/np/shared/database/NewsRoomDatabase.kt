/*
 * Room database for news, cache and sync entities, shared as one lazily built instance per
 * process.
 */
package com.ixvevel.np.shared.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cache.CacheDao
import cache.CacheEntity
import news.NewsDao
import news.NewsEntity
import sync.SyncDao
import sync.SyncEntity

@Database(entities = [NewsEntity::class, CacheEntity::class, SyncEntity::class], version = 1, exportSchema = false)
abstract class NewsRoomDatabase : RoomDatabase() {
    abstract val newsDao: NewsDao?
    abstract val cacheDao: CacheDao?
    abstract val syncDao: SyncDao?

    companion object {
        @Volatile
        private var instance: NewsRoomDatabase? = null

        private fun buildDatabase(context: Context): NewsRoomDatabase {
            // With no migrations given, a schema version change makes Room drop and recreate the
            // tables, so stored news, cache and sync rows are lost rather than upgraded.
            return Room.databaseBuilder(
                    context.applicationContext,
                    NewsRoomDatabase::class.java,
                    "NewsDatabase"
                )
                    .fallbackToDestructiveMigration().build()
        }

        fun getInstance(context: Context): NewsRoomDatabase {
            // Uses the same double-checked locking as the bookmark database; the non-null
            // assertion holds because the instance is set before the block is left.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = NewsRoomDatabase.buildDatabase(context)
                    }
                }
            }
            return instance!!
        }
    }
}
