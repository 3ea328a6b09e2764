package session

/** EditorFragment's session holder; it keeps nothing yet. */
class SessionState
