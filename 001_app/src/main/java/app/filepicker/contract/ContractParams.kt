/*
 * Describes what a picker launch asks for. Each subclass names one contract mode, and every
 * instance carries the handler that receives that mode's result. Only ColorPickerParams holds
 * extra values.
 */
package app.filepicker.contract

/**
 * Input of a [PickerContract] launch. The launcher stores the input, and the result, shaped by the
 * contract's mode, goes to [resultHandler].
 */
abstract class ContractParams {
    var resultHandler: ((Any?) -> Unit)? = null
}

/** Mode 5: open any document. */
class OpenDocumentParams : ContractParams()

/** Mode 6: pick a document tree. */
class OpenTreeParams : ContractParams()

/** Mode 10: open an image. */
class OpenImageParams : ContractParams()

/** Mode 11: speech recognition. */
class SpeechParams : ContractParams()

/** Mode 8: colour picker; theme is the preview background drawable. */
class ColorPickerParams(
    val theme: Int,
    val character: Int,
    val selection: Int,
    val underline: Int
) : ContractParams()
