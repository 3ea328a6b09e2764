/*
 * Builds, once, an ordered table that maps toolbar function keys to TabInfo records, each made of
 * a string resource, two numbers and a fallback label. The init block fills the table when the
 * object is first used, and two entries depend on AppFlags.limitedMode at that moment.
 * listFunctionNames walks the table in insertion order, and getStringResId looks up one key,
 * giving -1 for keys the table lacks.
 */
package app.editor

import config.AppFlags
import jp.sysara.pandora.jota.plus.R

object SettingsTitleResolver {
    /**
     * LinkedHashMap keeps the order of the put calls below, which is the order listFunctionNames
     * returns; a repeated key would replace the record but keep its first position.
     */
    val functions = LinkedHashMap<String, TabInfo>()

    init {
        // Read once, when the object is initialised, so a later change to limitedMode neither adds
        // nor drops entries.
        var flag = AppFlags.limitedMode

        // Each key is a function name ending in a colon, and callers must match that spelling,
        // colon included, as ToolbarPresetListener does with RUBY: and VERTICALVIEW:.
        functions.put("NONE:", TabInfo(R.string.no_assign, 0, 0, "none"))

        // The second and third arguments repeat by group: for example, 3 and 1 for the edit
        // actions here, 4 for the cursor and paging keys, and 5 and 1 for the bracket pairs
        // further down.
        functions.put("SELECT_ALL:", TabInfo(R.string.selectAll, 3, 1, "Select All"))
        functions.put("UNDO:", TabInfo(R.string.menu_edit_undo, 3, 1, "Undo"))
        functions.put("COPY:", TabInfo(R.string.copy, 3, 1, "Copy"))
        // The spaces inside a label such as this one are stored as part of its text.
        functions.put("CUT:", TabInfo(R.string.cut, 3, 1, " Cut "))
        functions.put("PASTE:", TabInfo(R.string.paste, 3, 1, "Paste"))
        functions.put("DIRECTINTENT:", TabInfo(R.string.menu_direct, 1, 0, "Direct Intent"))
        functions.put("SAVE:", TabInfo(R.string.menu_file_save, 1, 0, "Save"))
        functions.put("ENTER:", TabInfo(R.string.enter, 2, 0, "Enter"))
        functions.put("TAB:", TabInfo(R.string.tab, 2, 1, "Tab"))
        functions.put("DEL:", TabInfo(R.string.backspace, 2, 1, " BS "))
        functions.put("CENTERING:", TabInfo(R.string.trackball_centering, 2, 0, "Centering"))
        functions.put("SEARCH:", TabInfo(R.string.label_search, 1, 0, "Search"))
        functions.put("OPEN:", TabInfo(R.string.label_open_file, 1, 0, "Open"))
        functions.put("NEWFILE:", TabInfo(R.string.label_new_file, 1, 0, " New "))
        functions.put("REDO:", TabInfo(R.string.label_redo, 3, 1, "Redo"))
        // Menu is also the label of MENU: below, so labels are not unique; only the keys are.
        functions.put("CONTEXTMENU:", TabInfo(R.string.trackball_contextmenu, 2, 0, "Menu"))
        functions.put("JUMP:", TabInfo(R.string.menu_edit_jump, 1, 0, "Jump"))
        functions.put("FORWARD_DEL:", TabInfo(R.string.label_forward_del, 2, 1, " Del "))
        functions.put("CURSOR_LEFT:", TabInfo(R.string.label_cursor_left, 4, 1, "Left"))
        functions.put("CURSOR_RIGHT:", TabInfo(R.string.label_cursor_right, 4, 1, "Right"))
        functions.put("CURSOR_UP:", TabInfo(R.string.label_cursor_up, 4, 0, " Up "))
        functions.put("CURSOR_DOWN:", TabInfo(R.string.label_cursor_down, 4, 0, "Down"))
        functions.put("PAGE_UP:", TabInfo(R.string.label_page_up, 4, 0, "Pgup"))
        functions.put("PAGE_DOWN:", TabInfo(R.string.label_page_down, 4, 0, "PgDn"))
        functions.put("HOME:", TabInfo(R.string.label_home, 4, 1, "Home"))
        functions.put("END:", TabInfo(R.string.label_end, 4, 1, "End"))
        functions.put("TOP:", TabInfo(R.string.label_top, 4, 0, "Top"))
        functions.put("BOTTOM:", TabInfo(R.string.label_bottom, 4, 0, "Bottom"))
        functions.put("PROPERTY:", TabInfo(R.string.menu_file_property, 1, 0, "Property"))
        functions.put("HISTORY:", TabInfo(R.string.menu_file_history, 1, 0, "History"))
        // Left out when limitedMode is true, in which case listFunctionNames skips OPENAPP: and
        // getStringResId returns -1 for it.
        if (!flag) {
            functions.put("OPENAPP:", TabInfo(R.string.menu_file_view, 1, 0, "Open App"))
        }
        functions.put("SHARE:", TabInfo(R.string.menu_share, 1, 0, "Share"))
        functions.put("INSERT:", TabInfo(R.string.menu_insert, 1, 0, "Insert"))
        functions.put("QUIT:", TabInfo(R.string.menu_file_close, 1, 0, "Close"))
        functions.put("SEARCHAPP:", TabInfo(R.string.menu_search_byintent, 1, 0, "Search App"))
        functions.put("WORDWRAP:", TabInfo(R.string.label_word_wrap, 3, 0, "Word Wrap"))
        functions.put("SHOWIME:", TabInfo(R.string.show_ime, 3, 0, "Show IME"))
        functions.put("FONTUP:", TabInfo(R.string.menu_font_size_up, 1, 0, "Font+"))
        functions.put("FONTDOWN:", TabInfo(R.string.menu_font_size_down, 1, 0, "Font-"))
        functions.put("SELECT_LINE:", TabInfo(R.string.menu_select_line, 1, 0, "Sel Line"))
        functions.put("SELECT_BLOCK:", TabInfo(R.string.menu_select_block, 1, 0, "Sel Block"))
        functions.put("PARENTHESIS:", TabInfo(R.string.menu_parenthesis, 5, 1, " ( ) "))
        functions.put("CURLY:", TabInfo(R.string.menu_curly, 5, 1, " { } "))
        functions.put("BRACKETS:", TabInfo(R.string.menu_brackets, 5, 1, " [ ] "))
        functions.put("XMLBRACE:", TabInfo(R.string.menu_xmlbrace, 5, 1, " < /> "))
        functions.put("CCOMMENT:", TabInfo(R.string.menu_ccomment, 5, 1, " /* */ "))
        functions.put("DOUBLEQUOTE:", TabInfo(R.string.menu_doublequote, 5, 1, " \" \" "))
        functions.put("SINGLEQUOTE:", TabInfo(R.string.menu_singlequote, 5, 1, " ' ' "))
        functions.put("KAGIKAKKO:", TabInfo(R.string.menu_kagikakko, 5, 1, " \u300c \u300d "))
        functions.put("NIJUKAGI:", TabInfo(R.string.menu_nijukagi, 5, 1, " \u300e \u300f "))
        functions.put("SELECT:", TabInfo(R.string.menu_select, 3, 1, "Select"))
        functions.put("SELECT_WORD:", TabInfo(R.string.menu_select_word, 3, 1, "Sel Word"))
        // Like OPENAPP:, this entry is present only when limitedMode is false, so the list
        // positions of later keys shift by one or two between the two modes.
        if (!flag) {
            functions.put("LAUNCH_BY_SL4A:", TabInfo(R.string.label_launch_by_sl4a, 1, 0, "SL4A"))
        }

        functions.put("MENU:", TabInfo(R.string.menu_menu, 1, 0, "Menu"))
        functions.put("KILLLINE:", TabInfo(R.string.label_kill_line, 3, 0, "Kill-Line"))
        functions.put("SAVEAS:", TabInfo(R.string.menu_file_saveas, 1, 0, "Save As"))
        functions.put("TAB_PREV:", TabInfo(R.string.label_tab_prev, 1, 0, "Prev Tab"))
        functions.put("TAB_NEXT:", TabInfo(R.string.label_tab_next, 1, 0, "Next Tab"))
        functions.put("SIDEMENU:", TabInfo(R.string.label_sidemenu, 1, 0, "Side Menu"))
        // The nine phrase entries differ only in their resource and the number in their label.
        functions.put("PHRASE01:", TabInfo(R.string.label_phrase1, 1, 0, "Phrase 1"))
        functions.put("PHRASE02:", TabInfo(R.string.label_phrase2, 1, 0, "Phrase 2"))
        functions.put("PHRASE03:", TabInfo(R.string.label_phrase3, 1, 0, "Phrase 3"))
        functions.put("PHRASE04:", TabInfo(R.string.label_phrase4, 1, 0, "Phrase 4"))
        functions.put("PHRASE05:", TabInfo(R.string.label_phrase5, 1, 0, "Phrase 5"))
        functions.put("PHRASE06:", TabInfo(R.string.label_phrase6, 1, 0, "Phrase 6"))
        functions.put("PHRASE07:", TabInfo(R.string.label_phrase7, 1, 0, "Phrase 7"))
        functions.put("PHRASE08:", TabInfo(R.string.label_phrase8, 1, 0, "Phrase 8"))
        functions.put("PHRASE09:", TabInfo(R.string.label_phrase9, 1, 0, "Phrase 9"))
        functions.put(
            "LINENUMBER:", TabInfo(R.string.label_show_linenumbers, 3, 0, "Line Number")
        )
        // RUBY: is the only entry with 6 as its second argument; ToolbarPresetListener stores this
        // key for its index 0.
        functions.put("RUBY:", TabInfo(R.string.label_ruby, 6, 1, "Ruby"))
        functions.put("DOTS:", TabInfo(R.string.label_dots, 5, 1, "\u300a\u300a\u300b\u300b"))
        functions.put(
            "SEARCHWEB:", TabInfo(R.string.label_search_by_web, 1, 0, "Web")
        )
        functions.put("VERTICALVIEW:", TabInfo(R.string.label_vertical_view, 1, 0, "\u7e26\u66f8\u304d"))
        functions.put("PREFERENCES:", TabInfo(R.string.menu_preferences, 1, 0, "Preferences"))
    }

    /**
     * Copies the keys in table order into a new list on each call, so changes to the returned list
     * do not reach the table.
     */
    fun listFunctionNames(): ArrayList<String> {
        val list = ArrayList<String>()
        val iterator = functions.entries.iterator()
        while (iterator.hasNext()) {
            list.add(iterator.next().key)
        }
        return list
    }

    /**
     * Returns the entry's tabId for a known key and -1 when the key is absent, which includes keys
     * dropped in limited mode; matching is exact and case-sensitive.
     */
    fun getStringResId(key: String): Int {
        val entry = functions.get(key)
        return (if (entry != null) entry.tabId else -1)
    }
}
