package com.briviza.srm4m.core.internal.exceptions

import com.briviza.srm4m.exceptions.SrmBaseFailure
import com.briviza.srm4m.exceptions.SrmDetailedException

/**
 * The failures that the core throws and catches by name, each joined to the family of
 * com.briviza.srm4m.exceptions that has its shape. Everything the expression evaluator throws is a
 * SrmBaseFailure, which is what a catch on InterpretationException gets.
 */
typealias InterpretationException = SrmBaseFailure

class ComparisonCountFailure(message: String) : SrmBaseFailure(message)
class EmptyExpressionFailure(message: String) : SrmBaseFailure(message)
class NotComparisonFailure(message: String) : SrmBaseFailure(message)
class ParenthesisFailure(message: String) : SrmBaseFailure(message)
class OperandCountFailure(message: String) : SrmBaseFailure(message)
class DecisionTreeFailure(message: String, val nodeId: String? = null, val decisionTreeUri: String? = null) : SrmBaseFailure(message)

class ContextVariableException(message: String) : SrmBaseFailure(message)
class InvalidVariablePathException(message: String) : SrmBaseFailure(message)
class VariableCreationException(message: String) : SrmBaseFailure(message)

open class SrmDetailedFailure(message: String, parameter: String? = null, uri: String? = null, node: String? = null) : SrmDetailedException(message, parameter, uri, node)
class SrmInvalidValueFailure(message: String, value: String? = null) : SrmDetailedException(message, value)
class SrmNotFoundFailure(message: String) : SrmDetailedException(message)

open class PackageManagerException(message: String) : Throwable(message)

class PackageLoadException(message: String) : Throwable(message)
class AircraftNotFoundException(message: String) : Throwable(message)
class DuplicateMsnException(message: String) : Throwable(message)
class SearchIndexException(message: String) : Throwable(message)
