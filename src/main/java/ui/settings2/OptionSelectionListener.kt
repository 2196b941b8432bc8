package ui.settings2

/** Told which row of the options list was chosen. */
interface OptionSelectionListener {
    fun onOptionSelected(index: Int)
}
