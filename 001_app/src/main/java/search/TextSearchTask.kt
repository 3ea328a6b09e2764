package search

/** The pattern search, under the name EditorFragment uses. */
typealias TextSearchTask = app.search.HighlightSearch
