/*
 * Shows one checkable chip per section so the user can choose sections, keeps the count between a
 * minimum and a maximum, and saves accepted choices to shared preferences. bind must come first:
 * it finds the views once, fills the texts from translations and builds the chips. Each check
 * change updates the done button's look and rejects a pick past the maximum. Tapping done gathers
 * the checked chips' section keys, and only a count within range is saved and passed to the
 * listener. The companion loads, reconciles and rewrites the saved set without needing a view.
 */
package com.ixvevel.np.shared.ui.fragment.selective.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import androidx.cardview.widget.CardView
import androidx.core.view.children
import androidx.coordinatorlayout.widget.CoordinatorLayout
import chips.ChipModel
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import helpers.ContentHelper
import helpers.CustomTypefaceSpan
import managers.SectionManager
import managers.ThemeHolder
import prefs.PreferenceHelper
import sections.BottomBarSection
import translations.SelectiveNewsText
import utils.FontManager

class SelectiveNewsChipView(
    context: Context,
    attrs: AttributeSet?
) : CoordinatorLayout(context, attrs), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var selectionDescription: LanguageFontTextView
    private lateinit var settingsChange: LanguageFontTextView
    private lateinit var chipSelectionDoneText: LanguageFontTextView
    private lateinit var sectionChipGroup: ChipGroup
    private lateinit var chipSelectionDoneView: CardView
    private var selectionListener: SelectionListener? = null

    interface SelectionListener {
        fun onSelectionChanged(checkedIds: Set<String>?)
    }

    fun bind(
        chipModel: ChipModel,
        initialSelection: Set<String>?,
        selectionListener: SelectionListener?
    ) {
        this.selectionListener = selectionListener
        initViews()
        bindTexts()
        populateChips(chipModel, initialSelection)
    }

    private fun populateChips(chipModel: ChipModel, initialSelection: Set<String>?) {
        // Rebinding clears the old chips first, so chips never pile up across bind calls.
        sectionChipGroup.removeAllViews()
        val inflater = LayoutInflater.from(context)
        val typeface = FontManager.getTypeface(context)
        val sections = chipModel.sections
        sections.values.forEach {
            val chip = inflater.inflate(
                R.layout.item_selective_news_chip_selection_item,
                sectionChipGroup,
                false
            ) as Chip
            chip.text = applyTypeface(it.displayName, typeface)
            // The section stored as the tag is how onClick maps a checked chip back to its
            // sectionKey.
            chip.tag = it
            chip.isCheckable = true
            chip.isChecked = initialSelection != null && initialSelection.contains(it.sectionKey)
            // The listener is attached after the initial check is set, so preselected chips do not
            // trigger onCheckedChanged.
            chip.setOnCheckedChangeListener(this)
            sectionChipGroup.addView(chip)
        }

        // The first button look is enabled whenever initialSelection has at least one entry.
        updateDoneButton(!initialSelection.isNullOrEmpty())
    }

    private fun bindTexts() {
        // With no text, this returns early and the done view gets no tag or click listener.
        // onCheckedChanged reads that tag and does nothing while it is missing.
        val chipSelectionText = SectionManager.getTranslations(context)
            .selectiveNewsText ?: return
        selectionDescription.reapplyFont()
        settingsChange.reapplyFont()
        chipSelectionDoneText.reapplyFont()
        selectionDescription.text = chipSelectionText.descriptionText
        settingsChange.text = chipSelectionText.settingsChangeText
        chipSelectionDoneText.text = chipSelectionText.doneText
        chipSelectionDoneView.apply {
            tag = chipSelectionText
            setOnClickListener(this@SelectiveNewsChipView)
        }
    }

    private fun validateSelection(chipSelection: SelectiveNewsText, newSelection: Set<String>) {
        when {
            // Example: with minSelection 2 and maxSelection 5, a set of 1 shows the min message
            // and saves nothing, while a set of 3 is saved and reported.
            newSelection.size < chipSelection.minSelection -> showMessage(chipSelection.minSelectionMessage)
            newSelection.size > chipSelection.maxSelection -> showMessage(chipSelection.maxSelectionMessage)
            else -> {
                // The set is saved first and then reported to the listener.
                writeSelection(context, newSelection)
                selectionListener?.onSelectionChanged(newSelection)
            }
        }
    }

    private fun initViews() {
        // sectionChipGroup stands for all five views: once it is set, later binds skip every
        // lookup.
        if (::sectionChipGroup.isInitialized) {
            return
        }
        selectionDescription = findViewById(R.id.selectionDescription)
        settingsChange = findViewById(R.id.settingsChange)
        sectionChipGroup = findViewById(R.id.sectionChipGroup)
        chipSelectionDoneView = findViewById(R.id.chipSelectionDoneView)
        chipSelectionDoneText = findViewById(R.id.chipSelectionDoneText)
    }

    private fun showMessage(message: String?) {
        ContentHelper.showToast(context, message)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Counts every checked chip in the group, not only the one that changed.
        val selectedChipIds = sectionChipGroup.children.filter { (it as Chip).isChecked }.map { it.id }.toList()
        val textData = chipSelectionDoneView.tag as? SelectiveNewsText ?: return
        val count = selectedChipIds.size
        when {
            // Example: with limits of 2 to 4, one checked chip greys the button, a fifth is
            // unchecked again with the max message, and two to four enable the button.
            count < textData.minSelection -> {
                updateDoneButton(false)
            }
            count > textData.maxSelection -> {
                // Reverting inside this callback fires no other, so the group still lists the chip;
                // the count therefore reads the chips themselves.
                buttonView.isChecked = !isChecked
                showMessage(textData.maxSelectionMessage)
            }
            else -> {
                updateDoneButton(true)
            }
        }
    }

    private fun updateDoneButton(enabled: Boolean) {
        // Theme mode 1 counts as dark. There, an enabled button is white with black text. In the
        // light theme an enabled button is black with white text. A disabled button is light grey
        // with white text in both themes.
        val isDark = ThemeHolder.getThemeMode(context) == 1
        val bg = when {
            isDark && enabled -> "#ffffff"
            enabled -> "#000000"
            else -> "#d3d3d3"
        }
        val textColor = if (isDark && enabled) "#000000" else "#ffffff"
        chipSelectionDoneView.setCardBackgroundColor(Color.parseColor(bg))
        chipSelectionDoneText.setTextColor(Color.parseColor(textColor))
    }

    override fun onClick(v: View) {
        // Chip view ids are used to look each chip up again and read its section tag.
        val selectedChipIds = sectionChipGroup.children.filter { (it as Chip).isChecked }.map { it.id }
        val newSelectedChips = HashSet<String>()

        selectedChipIds.forEach { chipId ->
            val section = sectionChipGroup.findViewById<View>(chipId).tag as BottomBarSection
            newSelectedChips.add(section.sectionKey ?: "")
        }
        // The tag is present here because bindTexts sets it together with this click listener.
        val textData = chipSelectionDoneView.tag as SelectiveNewsText
        validateSelection(textData, newSelectedChips)
    }

    companion object {
        private const val CHIP_SELECTION_LIST = "selectiveNewsChips"

        /**
         * Returns null without a context. Otherwise the stored set goes through
         * chipModel.resolveSelection, and the result is written back and returned.
         */
        fun updateSavedSelection(context: Context?, chipModel: ChipModel): Set<String>? {
            if (context == null) {
                return null
            }
            val selection = chipModel.resolveSelection(loadSavedSelection(context))
            writeSelection(context, selection)

            return selection
        }

        private fun loadSavedSelection(context: Context): Set<String>? {
            // An empty set is returned when nothing was saved yet.
            return PreferenceHelper.getPreferences(context)
                .getStringSet(CHIP_SELECTION_LIST, HashSet())
        }

        private fun writeSelection(context: Context, selection: Set<String>?) {
            // apply() writes asynchronously, and a null selection removes the key.
            PreferenceHelper.getPreferences(context).edit()
                .putStringSet(CHIP_SELECTION_LIST, selection)
                .apply()
        }

        private fun applyTypeface(text: CharSequence, typeface: Typeface?): CharSequence {

            // With a null typeface the text still comes back as a plain SpannableString; otherwise
            // one span covers the whole text.
            val builder = SpannableString(text)
            if (typeface != null) {
                builder.setSpan(
                    CustomTypefaceSpan(typeface), 0,
                    text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return builder
        }
    }
}
