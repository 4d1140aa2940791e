package com.briviza.srm4m.expression.parser

/**
 * A base class for a token
 */
open class Token
