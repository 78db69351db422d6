package news

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stored news item. */
@Entity(tableName = "news_table")
data class NewsEntity(
    @PrimaryKey val id: String,
    val title: String?,
    val deepLink: String?,
    val timeStamp: Long
)
