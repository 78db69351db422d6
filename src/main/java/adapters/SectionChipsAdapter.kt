/*
 * Feeds a RecyclerView with one TextView per section, built in code rather than inflated from a
 * layout. setChips replaces the whole list and redraws every row, and each bound row calls the
 * constructor's callback with its own section.
 */
package adapters

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import sections.BottomBarSection

/** A row of section chips; a tap on a chip hands its section to [onChipClick]. */
class SectionChipsAdapter(private val onChipClick: (BottomBarSection) -> Unit) :
    RecyclerView.Adapter<SectionChipsAdapter.ChipHolder>() {

    /**
     * The adapter's own list of sections; setChips copies the caller's entries into it, so later
     * adds or removes on the caller's list do not reach the adapter.
     */
    private val chips = ArrayList<BottomBarSection>()

    class ChipHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setChips(list: List<BottomBarSection>) {
        chips.clear()
        chips.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipHolder {
        val text = TextView(parent.context)
        // 8 dp in pixels. At density 2.0 this is 16 px, so the text gets 32 px left and right and
        // 16 px above and below.
        val pad = (8 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(pad * 2, pad, pad * 2, pad)
        text.gravity = Gravity.CENTER
        return ChipHolder(text)
    }

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val section = chips[position]
        holder.text.text = section.displayName
        // The listener is set again on each bind, so a recycled view reports the section at its
        // new position, not its old one.
        holder.text.setOnClickListener { onChipClick(section) }
    }

    override fun getItemCount(): Int = chips.size
}
