/*
 * A Room DAO for the sync package that declares no queries.
 */
package sync

import androidx.room.Dao

@Dao
interface SyncDao
