/*
 * Inflates the search layout into a vertical LinearLayout and connects its EditText to two
 * listeners: text edits and submits go to the query listener, and gaining focus goes to the open
 * listener. The owner supplies the suggestion adapter and shows or hides the list. The
 * notifyChange flag lets setQuery replace the text without a change callback and then submit
 * exactly once.
 */
package com.briritix.equalizer.view.searchview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altetix.videoplayer.R

/**
 * Search box: a text field with a hint and, under it, a suggestion list. Text changes and the
 * keyboard's search/enter key reach the query listener; focusing the field calls the open
 * listener.
 */
class SearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * This view ignores the Boolean returned by both methods.
     */
    interface OnQueryTextListener {
        fun onQueryTextChange(newText: String): Boolean
        fun onQueryTextSubmit(query: String): Boolean
    }

    private val editText: EditText
    private val suggestionList: RecyclerView
    private var queryListener: OnQueryTextListener? = null
    private var openListener: (() -> Unit)? = null
    /**
     * False only while setQuery replaces the text, so afterTextChanged skips the change callback
     * for that edit.
     */
    private var notifyChange = true

    init {
        orientation = VERTICAL
        // With attachToRoot set to true, the layout's views become children of this view, which
        // lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_search_box, this, true)
        editText = findViewById(R.id.searchEditText)
        suggestionList = findViewById(R.id.suggestionList)
        suggestionList.layoutManager = LinearLayoutManager(context)
        // Fires after every edit, typing or setTextInput alike, and passes the whole current text.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (notifyChange) queryListener?.onQueryTextChange(s.toString())
            }
        })
        // Catches the keyboard's search action or an Enter key. IME actions come with a null
        // event. A hardware Enter sends a down event and an up event, so only the down submits.
        // Returning true consumes both, so Enter does not reach the field.
        editText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event == null || event.action == KeyEvent.ACTION_DOWN) submit()
                true
            } else false
        }
        // Only gaining focus calls the open listener; losing focus does nothing.
        editText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) openListener?.invoke() }
    }

    fun setHint(hint: CharSequence) {
        editText.hint = hint
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener) {
        queryListener = listener
    }

    fun setOnOpenListener(listener: () -> Unit) {
        openListener = listener
    }

    /**
     * Returns the field's live Editable, so its contents change with later typing.
     */
    fun getQuery(): CharSequence = editText.text

    /** Sets the text and submits it. */
    fun setQuery(query: CharSequence) {
        // The order matters: silence change events, set the text, move the caret to the end, turn
        // change events back on, then submit. The listener sees only onQueryTextSubmit.
        notifyChange = false
        editText.setText(query)
        editText.setSelection(query.length)
        notifyChange = true
        submit()
    }

    /** Sets the text only, as if typed. */
    fun setTextInput(text: CharSequence) {
        // notifyChange is true here, so the query listener gets onQueryTextChange and no submit.
        editText.setText(text)
        editText.setSelection(text.length)
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        suggestionList.adapter = adapter
    }

    fun showSuggestionList() {
        suggestionList.visibility = View.VISIBLE
    }

    fun hideSuggestionList() {
        suggestionList.visibility = View.GONE
    }

    /**
     * Submits the field's text as it is at this moment, copied to a String.
     */
    private fun submit() {
        queryListener?.onQueryTextSubmit(editText.text.toString())
    }
}
