/*
 * Three row kinds carried as ints 0, 1 and 2.
 */
package app.obvito.constants

enum class TransactionKind(val value: Int) {
    DATA_TYPE(0),
    HEADER_TIME_TYPE(1),
    TOTAL_TYPE(2);
}
