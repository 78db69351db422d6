package cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A cached response body under its key (the request URL). */
@Entity(tableName = "cache_table")
data class CacheEntity(
    @PrimaryKey val key: String,
    val data: String?,
    val timeStamp: Long
)
