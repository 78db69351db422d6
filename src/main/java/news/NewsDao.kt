/*
 * Room data-access interface for the stored news table; Room generates its implementation.
 */
package news

import androidx.room.Dao

@Dao
interface NewsDao
