package bookmark

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A bookmarked item; the table as NewsPointDatabase's migration 2 to 3 builds it. */
@Entity(tableName = "bookmark_table")
data class BookmarkEntity(
    @PrimaryKey @ColumnInfo(name = "uid") val uid: String,
    @ColumnInfo(name = "msid") val msid: String?,
    @ColumnInfo(name = "bookmark_item") val bookmarkItem: String?,
    @ColumnInfo(name = "bookmark_time_stamp") val timeStamp: Long?,
    @ColumnInfo(name = "newsType") val newsType: Int?,
    @ColumnInfo(name = "bookmark_type") val bookmarkType: Int?,
    @ColumnInfo(name = "thumbnailId") val thumbnailId: String?
)
