package com.briviza.srm4m.expression.parser

/**
 * Only Left is ever checked: operators of equal precedence pop only when they are Left.
 */
internal enum class Associativity {
    /** Indicates that the expression is processed left to right */
    Left,
    /** Indicates that the expression is processed right to left */
    Right,

    Both,

    None;
}
