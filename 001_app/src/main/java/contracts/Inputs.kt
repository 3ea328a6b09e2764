package contracts

import app.filepicker.contract.AppChooserContractParams
import app.filepicker.contract.CreateSafContractParams
import app.filepicker.contract.MushroomContractParams
import app.filepicker.contract.OpenDocumentParams
import app.filepicker.contract.OpenFileContractParams
import app.filepicker.contract.SaveFileContractParams

/**
 * The names under which EditorFragment builds its activity-result inputs.
 */
typealias IntentInput = AppChooserContractParams
typealias CreateDocumentInput = CreateSafContractParams
typealias PluginInput = MushroomContractParams
typealias OpenFileInput = OpenFileContractParams
typealias OpenDocumentInput = OpenDocumentParams
typealias SaveFileInput = SaveFileContractParams
