/*
 * Mutable name-and-payload pair that callers fill in before emitting evaluateJs.
 */
package uts.sdk.modules.appWebview

open class EvaluateResult {
    var data: Any = ""
    var name: String = ""
}
