// Kept out of the build: library internals merged into ChipCheckedListener (kind 0 forwards to the
// material Chip's private listener `p`; the app never builds kind 0), and the file selector
// listener's dispatch on names that exist nowhere (FileSelectorActions.kind/owner.fileSelectorCallback).
// The first commit's lines, verbatim:
            0 -> {
                val listener = (target as Chip).p
                // With no listener set, the change is dropped and nothing else is notified.
                if (listener != null) {
                    listener.onCheckedChanged(button, checked)
                }
            }
                    /**
                     * The listener must be a FileSelectorActions, or the cast throws.
                     */
                    val actions = listener as FileSelectorActions
                    when (actions.kind) {
                        // Actions of kinds 0 to 3 do not report checked changes.
                        0, 1, 2, 3 -> {}
                        else -> {
                            // A missing callback means the change goes unreported. For example, a
                            // kind-5 action on row 12 checked sends (7, 12, true).
                            val callback = actions.owner.fileSelectorCallback
                            if (callback != null) {
                                (callback as FileSelectorCallbackHandler).handle(7, data.id, checked)
                            }
                        }
                    }
    /**
     * Kind 0 forwards the change to the chip's listener p, if one is set. Otherwise the row's
     * selector actions report it as code 7 with the row id and the checked state.
     */
