package app.filepicker.contract

/** Other names the picker contract and its callers use for these types. */
typealias CreateFileContractParams = CreateSafContractParams
typealias IntentContractParams = VtextContractParams
typealias DispatchContract = PickerContract
typealias ReplaceResult = CursorTarget

/** The replace text, as the picker contract reads it. */
val MushroomContractParams.replaceText: String get() = replace
