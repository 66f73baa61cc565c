/*
 * Checks three cases of JsRunner.evaluateFunction. A named function gets the string arguments in
 * order and returns its result. An unknown name gives an empty string, and so does source that
 * doesn't parse.
 */
package app.support

import org.junit.Assert.assertEquals
import org.junit.Test

class JsRunnerTest {

    @Test
    fun callsTheNamedFunctionWithTheParametersAndGivesEmptyOnFailure() {
        val code = "function join(a, b) { return b + '/' + a.split('').reverse().join(''); }"
        assertEquals("x/cba", JsRunner.evaluateFunction(code, "join", arrayOf("abc", "x")))
        assertEquals("", JsRunner.evaluateFunction(code, "missing", arrayOf("abc", "x")))
        assertEquals("", JsRunner.evaluateFunction("function (", "join", arrayOf()))
    }
}
