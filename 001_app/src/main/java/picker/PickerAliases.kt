package picker

/** The names the settings screens use for the picker contract, its inputs and the colour result. */
typealias PickerResultCallback = app.filepicker.contract.PickerContract
typealias OpenDocumentRequest = app.filepicker.contract.OpenDocumentParams
typealias CreateDocumentRequest = app.filepicker.contract.CreateSafContractParams
typealias ColorSelection = app.filepicker.contract.ColorSelection
