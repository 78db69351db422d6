package carousel

import android.content.Context
import com.seldelix.entity.notifications.GrxRichPushMessage

/**
 * Gives the handler that moves a rich push's carousel.
 */
object CarouselHelper {

    private val handler = CarouselHandler()

    @JvmStatic
    fun getCarouselHandler(context: Context, message: GrxRichPushMessage?): CarouselHandler = handler
}
