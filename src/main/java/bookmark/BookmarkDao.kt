/*
 * Reads every saved bookmark from Room, newest bookmark first.
 */
package bookmark

import androidx.room.Dao
import androidx.room.Query

@Dao
interface BookmarkDao {
    @Query("SELECT * FROM bookmark_table ORDER BY bookmark_time_stamp DESC")
    fun getAll(): List<BookmarkEntity>
}
