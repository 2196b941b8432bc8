/*
 * Start-of-month options as ints; OPTION_1 and DEFAULT both carry 0.
 */
package app.model

enum class StartOfMonthOption(val value: Int) {
    OPTION_1(0),
    OPTION_2(1),
    DEFAULT(0)
}
