package androidx.activity.result

/** The pickers' launcher (ActivityResultLauncher of the app's contract input) under its R8 name. */
typealias c_2 = ActivityResultLauncher<app.filepicker.contract.ContractParams>
