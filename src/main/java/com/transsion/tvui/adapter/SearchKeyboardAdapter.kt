/*
 * Provides a search keyboard whose layout assumes rows of six keys: the strings passed to
 * setCharacters, followed by one special key. Each bind sets the key's focus targets and key
 * listener from the adapter's side focus id and right-edge flag. When the flag is false, pressing
 * RIGHT at the outer edge calls onRightBoundaryMove. When it is true, pressing LEFT does the same.
 * The focus setters do not notify, so a change reaches the keys only when they are next bound.
 */
package com.transsion.tvui.adapter

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.CharKeyBinding
import databinding.SpecialKeyBinding

class SearchKeyboardAdapter(
    private val onKeyClick: (SearchKeyboardKey) -> Unit,
    private val onRightBoundaryMove: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Empty until setCharacters runs. After that call, the special key is always the last item.
     */
    private val items = mutableListOf<SearchKeyboardKey>()
    /**
     * NO_ID means no explicit target, and bind then writes NO_ID to the views.
     */
    private var downFocusIdValue: Int = View.NO_ID
    private var sideFocusId: Int = View.NO_ID
    private var rightEdgeEnabled: Boolean = false

    fun setDownFocusId(value: Int) { downFocusIdValue = value }
    fun downFocusId(): Int = downFocusIdValue
    fun setSideFocusId(value: Int) { sideFocusId = value }
    fun getSideFocusId(): Int = sideFocusId
    fun setRightEdgeEnabled(value: Boolean) { rightEdgeEnabled = value }
    fun isRightEdgeEnabled(): Boolean = rightEdgeEnabled

    /**
     * The special key counts as an edge on both sides. Character keys are left edges at positions
     * 0, 6, 12 and so on. Out-of-range positions are never edges.
     */
    private fun isLeftEdge(position: Int): Boolean {
        if (position < 0 || position >= items.size) return false
        if (items[position] is SearchKeyboardKey.Special) return true
        return position % 6 == 0
    }

    /**
     * Character keys are right edges at positions 5, 11, 17 and so on.
     */
    private fun isRightEdge(position: Int): Boolean {
        if (position < 0 || position >= items.size) return false
        if (items[position] is SearchKeyboardKey.Special) return true
        return position % 6 == 5
    }

    /**
     * For example, 26 letters give 27 items with the special key at index 26. An empty list leaves
     * only the special key.
     */
    fun setCharacters(characters: List<String>) {
        items.clear()
        characters.forEach { items.add(SearchKeyboardKey.CharKey(it)) }
        items.add(SearchKeyboardKey.Special)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is SearchKeyboardKey.CharKey -> VIEW_TYPE_CHAR_KEY
            SearchKeyboardKey.Special -> VIEW_TYPE_SPECIAL_KEY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_SPECIAL_KEY) {
            val binding = SpecialKeyBinding.inflate(inflater, parent, false)
            SpecialKeyViewHolder(binding)
        } else {
            val binding = CharKeyBinding.inflate(inflater, parent, false)
            CharKeyViewHolder(binding)
        }
    }

    /**
     * The cast holds because the holder type was chosen from this same item's view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CharKeyViewHolder -> holder.bind(position, items[position] as SearchKeyboardKey.CharKey)
            is SpecialKeyViewHolder -> holder.bind(items[position])
        }
    }

    
    inner class CharKeyViewHolder(private val binding: CharKeyBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int, item: SearchKeyboardKey.CharKey) {
            binding.root.text = item.character
            // Gives a side target only to right-column keys when the flag is false and a side id
            // is set. For example, position 5 goes right to sideFocusId. Writing NO_ID otherwise
            // clears any value left from the view's previous binding.
            binding.root.nextFocusRightId = if (!isRightEdgeEnabled() && isRightEdge(position) && sideFocusId != View.NO_ID) sideFocusId else View.NO_ID
            // Mirrors the line above for the left column when the flag is true.
            binding.root.nextFocusLeftId = if (isRightEdgeEnabled() && isLeftEdge(position) && sideFocusId != View.NO_ID) sideFocusId else View.NO_ID
            // The position is captured at bind time, and the listener is replaced on every bind.
            binding.root.setOnKeyListener { v, keyCode, event -> handleKey(position, this@SearchKeyboardAdapter, v, keyCode, event) }
            binding.root.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusSelected(v, hasFocus) }
            binding.root.setOnClickListener { v -> onItemClicked(this@SearchKeyboardAdapter, item, v) }
        }

        private fun handleKey(position: Int, adapter: SearchKeyboardAdapter, view: View, keyCode: Int, event: KeyEvent): Boolean {
            // A DOWN event for UP on the first row (positions 0 to 5) is consumed, so focus cannot
            // leave the keyboard upward.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN && position < 6) return true
            // Picks RIGHT when the flag is false and LEFT when it is true, counting only
            // ACTION_DOWN.
            val horizontalKey = if (adapter.isRightEdgeEnabled()) keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN else keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN
            val edge = if (adapter.isRightEdgeEnabled()) adapter.isLeftEdge(position) else adapter.isRightEdge(position)
            // Pressing toward the outer side at the matching edge calls the boundary callback and
            // consumes the key. Every other key falls through.
            return if (horizontalKey && edge) { adapter.onRightBoundaryMove(); true } else false
        }

        private fun onFocusSelected(view: View, hasFocus: Boolean) { view.isSelected = hasFocus }
        private fun onItemClicked(adapter: SearchKeyboardAdapter, item: SearchKeyboardKey.CharKey, v: View) { adapter.onKeyClick(item) }
    }

    
    inner class SpecialKeyViewHolder(private val binding: SpecialKeyBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: SearchKeyboardKey) {
            // Only the special key gets a down target, taken from downFocusId, which may be NO_ID.
            binding.root.nextFocusDownId = downFocusId()
            binding.root.nextFocusRightId = if (!isRightEdgeEnabled() && getSideFocusId() != View.NO_ID) getSideFocusId() else View.NO_ID
            binding.root.nextFocusLeftId = if (isRightEdgeEnabled() && getSideFocusId() != View.NO_ID) getSideFocusId() else View.NO_ID
            binding.root.setOnKeyListener { v, keyCode, event -> handleKey(this@SearchKeyboardAdapter, v, keyCode, event) }
            binding.root.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusSelected(v, hasFocus) }
            binding.root.setOnClickListener { v -> onItemClicked(this@SearchKeyboardAdapter, item, v) }
        }

        /**
         * Unlike character keys, the special key sends every outward horizontal press to the
         * boundary callback, with no edge check, and does not block UP.
         */
        private fun handleKey(adapter: SearchKeyboardAdapter, v: View, keyCode: Int, event: KeyEvent): Boolean =
            if (if (adapter.isRightEdgeEnabled()) keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN else keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) { adapter.onRightBoundaryMove(); true } else false

        private fun onFocusSelected(v: View, hasFocus: Boolean) { v.isSelected = hasFocus }
        private fun onItemClicked(adapter: SearchKeyboardAdapter, item: SearchKeyboardKey, v: View) { adapter.onKeyClick(item) }
    }

    companion object {
        /**
         * These codes let getItemViewType and onCreateViewHolder choose between the two holder
         * types.
         */
        const val VIEW_TYPE_CHAR_KEY = 1
        const val VIEW_TYPE_SPECIAL_KEY = 2
    }
}
