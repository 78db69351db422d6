package sync

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A change waiting to be synced. */
@Entity(tableName = "sync_table")
data class SyncEntity(
    @PrimaryKey val id: String,
    val payload: String?,
    val timeStamp: Long
)
