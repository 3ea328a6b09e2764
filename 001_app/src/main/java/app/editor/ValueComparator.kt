package app.editor

class ValueComparator(private val callbackId: Int) :
    (IntPair, IntPair) -> Int {
    /**
     * Compares only first; second is ignored. DESCENDING (callbackId 1) gives the reverse order.
     */
    override fun invoke(o1: IntPair, o2: IntPair) = when (callbackId) {
        // For example, first 3 against 5 gives -2.
        0 -> o1.first - o2.first
        else -> o2.first - o1.first
    }

    companion object {
        val ASCENDING =
            ValueComparator(
                0)
        val DESCENDING =
            ValueComparator(
                1)
    }
}
