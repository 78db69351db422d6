/*
 * A Room DAO that declares no queries or operations.
 */
package cache

import androidx.room.Dao

@Dao
interface CacheDao
