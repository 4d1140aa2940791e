/*
 * Splits an arithmetic and comparison expression into NumberToken, OperatorToken and FunctionToken
 * values, reading one token per call. createIterator strips spaces and line breaks, then
 * TokenIterator walks the cleaned string with a cursor. It reads digit runs as numbers and matches
 * other text by prefix against the OperatorToken.Operator and FunctionToken.Function symbol
 * tables, backing off to the longest exact symbol. Each iterator keeps its own list of returned
 * tokens, used only to decide whether '-' is unary. Unknown or truncated text raises
 * InvalidTokenFailure, so next() can throw even while hasNext() is true.
 */
package com.briviza.srm4m.expression.parser

import com.briviza.srm4m.exceptions.InvalidTokenFailure
import com.briviza.srm4m.core.internal.converter.PathUtils

/**
 * This tokenizer extracts tokens from an expression. Tokens are returned as an iterator from the
 * input expression. If the expression contains invalid symbols, an exception will be raised
 */
class ExpressionTokenizer(private val expression: String) : Iterable<Token> {

        /**
         * Get an iterator over the tokens
         *
         * @return An iterator over the tokens
         */
        override fun iterator(): Iterator<Token> {
                // Each call builds a fresh TokenIterator with its own cursor and token history, so
                // iterating twice re-tokenizes from the start.
                return createIterator()
        }

        /**
         * Create an iterator on the expression so that tokens can be provided by means of nextToken()
         *
         * @return An iterator on the expression for which the iterator returns the next element over
         * nextToken()
         */
        fun createIterator(): TokenIterator {
                // Only ' ', '\n' and '\r' are removed, so "1 + 2" is scanned as "1+2"; other
                // whitespace stays in the input and must match a symbol.
                return TokenIterator(expression.replace(" ", "").replace("\n", "").replace("\r", ""))
        }

        /**
         * An Iterator on the expression that returns instances of Token upon nextToken()
         */
        class TokenIterator(private val input: String) : Iterator<Token> {

                /**
                 * Index of the next unread character in input; it only moves backward during the
                 * backtracking in the fallback branch.
                 */
                private var position: Int = 0
                /**
                 * Every token returned so far, in order; only the unary-minus check reads it.
                 */
                private val tokens: MutableList<Token> = ArrayList()

                override fun next(): Token {
                        return this.nextToken()
                }

                override fun hasNext(): Boolean {
                        // True while characters remain, which does not promise that the next read
                        // forms a valid token.
                        return this.position < this.input.length
                }

                /**
                 * Consumes as many characters as the token needs and leaves position on the first
                 * character after it.
                 */
                fun nextToken(): Token {
                        if (!this.hasNext()) {
                                throw IllegalStateException("No more characters available in the expression")
                        }

                        // The first character is consumed before any matching, so prevPos below is
                        // the index where this token starts.
                        var nextCharacters = input[position].toString()
                        position++

                        if (nextCharacters == "-") {
                                // At the start, or after any operator other than ')', '-' is
                                // unary: "2*-3" yields 2, *, Negative, 3. Function tokens are
                                // skipped in the lookback, so if only function tokens precede it,
                                // as in "--3", '-' is unary too.
                                if (tokens.size <= 0) {
                                        val token5 = FunctionToken(FunctionToken.Function.Negative)
                                        tokens.add(token5)
                                        return token5
                                } else {
                                        // Scans the history newest-first and takes the latest
                                        // number or operator, so in "2*-3" the previous token is
                                        // '*' and '-' becomes Negative.
                                        val prevToken = tokens.asReversed().firstOrNull {
                                                it is NumberToken || it is OperatorToken
                                        }
                                        // After a number or ')', as in "5-2" or "(1)-2", '-' is
                                        // binary and falls through to the operator matching below.
                                        if (prevToken == null || (prevToken is OperatorToken && prevToken.type != OperatorToken.Operator.RPar)) {
                                                val token5 = FunctionToken(FunctionToken.Function.Negative)
                                                tokens.add(token5)
                                                return token5
                                        }
                                }
                        }

                        if (PathUtils.isDigit(nextCharacters)) {
                                // Digits and dots are taken greedily, so "3.14+1" reads 3.14 and
                                // stops at '+'.
                                while (hasNext() && (PathUtils.isDigit(input[position]) || input[position] == '.')) {
                                        nextCharacters += input[position]
                                        position++
                                }
                                val number = nextCharacters.toDouble()
                                val token1 = NumberToken(number)
                                tokens.add(token1)
                                return token1
                        }

                        // Candidates are all symbols starting with the text read so far; among
                        // operators, '<' matches LessThan, LessOrEquals and NotEquals.
                        var hasOperator = OperatorToken.Operator.values().filter { it.symbol.startsWith(nextCharacters) }
                        var hasFunction = FunctionToken.Function.values().filter { it.symbol.startsWith(nextCharacters) }
                        // Start index of this token, the floor for backtracking in the fallback
                        // branch.
                        val prevPos = position - 1
                        // Keeps reading while more than one candidate remains, so "<=" narrows the
                        // three '<' operators to LessOrEquals.
                        while (hasNext() && (hasOperator.size + hasFunction.size) > 1) {
                                nextCharacters += input[position]
                                position++
                                hasOperator = OperatorToken.Operator.values().filter { it.symbol.startsWith(nextCharacters) }
                                hasFunction = FunctionToken.Function.values().filter { it.symbol.startsWith(nextCharacters) }
                        }

                        // Exactly one operator or exactly one function left means the symbol is
                        // read to completion; zero candidates, or several at end of input, go to
                        // the fallback.
                        when(Pair(hasOperator.size, hasFunction.size)) {
                                Pair(1, 0) -> {
                                        // Reads until the text equals the one candidate's symbol;
                                        // a single-character symbol such as '+' returns on the
                                        // first pass.
                                        while (hasOperator[0].symbol.startsWith(nextCharacters)) {
                                                if (hasOperator[0].symbol == nextCharacters) {
                                                        val token2 = OperatorToken(hasOperator[0])
                                                        tokens.add(token2)
                                                        return token2
                                                }
                                                // A next character that breaks the prefix throws
                                                // without advancing, so the message's position
                                                // points at it; at end of input the loop breaks and
                                                // the ambiguous exception at the end is thrown.
                                                if (hasNext()) {
                                                        nextCharacters += input[position]
                                                        if (hasOperator[0].symbol.startsWith(nextCharacters)) {
                                                               position++
                                                        } else {
                                                                throw InvalidTokenFailure("A token used in the expression $input at position $position is unknown : $nextCharacters")
                                                        }
                                                } else break
                                        }
                                }
                                // Same completion rule as the operator branch, applied to the
                                // single remaining function symbol.
                                Pair(0, 1) -> {
                                        while (hasFunction[0].symbol.startsWith(nextCharacters)) {
                                                if (hasFunction[0].symbol == nextCharacters) {
                                                        val token3 = FunctionToken(hasFunction[0])
                                                        tokens.add(token3)
                                                        return token3
                                                }
                                                if (hasNext()) {
                                                        nextCharacters += input[position]
                                                        if (hasFunction[0].symbol.startsWith(nextCharacters)) {
                                                                position++
                                                        } else {
                                                                throw InvalidTokenFailure("A token used in the expression $input at position $position is unknown : $nextCharacters")
                                                        }
                                                } else break
                                        }
                                }
                                else -> {
                                        // Backtracks from the longest text read toward one
                                        // character, accepting the first prefix that exactly
                                        // equals one symbol; for "<5" the text "<5" matches
                                        // nothing, is trimmed to '<' and returns LessThan.
                                        while (position > prevPos) {
                                                val foundOperator = OperatorToken.Operator.values()
                                                        .filter { it.symbol == nextCharacters }
                                                val foundFunction = FunctionToken.Function.values()
                                                        .filter { it.symbol == nextCharacters }
                                                // A prefix that exactly matches both an operator and
                                                // a function, or neither, is not accepted and is
                                                // trimmed further.
                                                if (foundOperator.size == 1 && foundFunction.size <= 0) {
                                                        val token2 = OperatorToken(foundOperator[0])
                                                        tokens.add(token2)
                                                        return token2
                                                } else if (foundOperator.size <= 0 && foundFunction.size == 1) {
                                                        val token3 = FunctionToken(foundFunction[0])
                                                        tokens.add(token3)
                                                        return token3
                                                } else {
                                                        // Stepping position back hands the dropped character
                                                        // to the next nextToken call, which re-reads it as
                                                        // the start of a new token.
                                                        nextCharacters = nextCharacters.substring(0, nextCharacters.length - 1)
                                                        position--
                                                }
                                        }

                                        // Reached when no prefix down to one character matched;
                                        // position is then back at prevPos, the token's start.
                                        throw InvalidTokenFailure("A token used in the expression $input at position $position is unknown : $nextCharacters")
                                }
                        }

                        // Reached only when a single-candidate branch ran out of input before its
                        // symbol was complete, such as a trailing '<' plus nothing.
                        throw InvalidTokenFailure("A token used in the expression $input at position $position is ambiguous : $nextCharacters")
                }
        }
}
