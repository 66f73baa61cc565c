/*
 * Runs one JavaScript function with Rhino: the source is evaluated into a fresh scope, the named
 * function is looked up there and called with the string parameters, and its result is returned as
 * text.
 */
package app.support

import org.mozilla.javascript.Context
import org.mozilla.javascript.Function

class JsRunner {
    companion object {
        fun evaluateFunction(functionCode: String, functionName: String, parameters: Array<String>): String {
            val context = Context.enter()
            // Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which
            // Android cannot load.
            context.setOptimizationLevel(-1) // interpreted mode

            var result: Any? = null

            try {
                val scope = context.initSafeStandardObjects()
                context.evaluateString(scope, functionCode, "", 1, null)
                // A missing name or a non-function value fails this cast; the catch then leaves
                // result null.
                val functionObj = scope[functionName, scope] as Function
                result = functionObj.call(context, scope, scope, parameters)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on every path, pairing Context.enter for this thread.
                Context.exit()
            }

            // Any failure, or a null result, gives "".
            return if (result != null) result.toString() else ""
        }
    }
}
