package result

import androidx.activity.result.contract.ActivityResultContract

// The contracts' name for androidx's synchronous result
typealias SynchronousResult<T> = ActivityResultContract.SynchronousResult<T>
