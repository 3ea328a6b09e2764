package app.editor

/**
 * Thrown by EditorFragment.prepareEditor when another tab is not allowed (unpaid and outside the trial window).
 */
class TrialException : Exception()
