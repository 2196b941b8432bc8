/*
 * Four named screen constants with no properties or behavior of their own.
 */
package com.fenbevik.obvito.others

enum class ScreenName {
    HelpFAQ,
    Term,
    PrivacyPolicy,
    InputData
}
