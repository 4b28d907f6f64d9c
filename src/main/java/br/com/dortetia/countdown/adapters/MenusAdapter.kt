/*
 * Shows a mixed list of menu entries and dividers, where each element's runtime type decides its
 * row: a String becomes a divider and anything else is treated as a MenuBase item. getItemViewType
 * and onBindViewHolder both test the same element, so the list must hold only Strings and MenuBase
 * objects or the cast while binding fails. Item rows pass their MenuBase to listener when tapped.
 */
package br.com.dortetia.countdown.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.dortetia.countdown.R
import br.com.dortetia.countdown.extensions.hide
import br.com.dortetia.countdown.extensions.inflate
import br.com.dortetia.countdown.extensions.show
import br.com.dortetia.countdown.models.MenuBase

/**
 * list is kept by reference and read on every bind; the default listener ignores taps.
 */
class MenusAdapter(private val list: MutableList<Any>,
                   val listener: (menuBase: MenuBase) -> Unit = {}) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Row kinds returned by getItemViewType and matched in onCreateViewHolder.
    val TYPE_ITEM = 0
    val TYPE_DIVIDER = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder

        if (viewType == TYPE_ITEM) {
            val view = parent.inflate(R.layout.menu_item)
            holder = ItemViewHolder(view)
        }
        else if (viewType == TYPE_DIVIDER) {
            val view = parent.inflate(R.layout.menu_divider)
            holder = DividerViewHolder(view)
        }
        else
        {
            throw RuntimeException("There is no type that matches the type $viewType make sure your using types correctly")
        }

        return holder
    }

    // The holder class already reflects the element's type, so each cast matches what
    // getItemViewType saw for this position.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DividerViewHolder) {
            holder.bind(list[position] as String, position)
        }
        else if (holder is ItemViewHolder) {
            holder.bind(list[position] as MenuBase, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (list[position] is String)
            TYPE_DIVIDER
        else
            TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * An icon of -1 means the row has no icon. Both branches run on every bind because holders
         * are recycled, so an earlier row's icon state is always replaced. SRC_IN tinting keeps
         * the drawable's shape and replaces its colors with the fixed one.
         */
        fun bind(item: MenuBase, position: Int)
        {
            if (item.icon == -1)
                itemView.findViewById<ImageView>(R.id.menuitem_icon).hide(true)
            else
            {
                itemView.findViewById<ImageView>(R.id.menuitem_icon).show()
                itemView.findViewById<ImageView>(R.id.menuitem_icon).setImageResource(item.icon)
                itemView.findViewById<ImageView>(R.id.menuitem_icon).setColorFilter(Color.parseColor("#dce2d7"), PorterDuff.Mode.SRC_IN)
            }

            itemView.findViewById<TextView>(R.id.menuitem_title).text = item.title

            // The listener is set again on each bind so a recycled row reports the item now bound
            // to it.
            itemView.findViewById<ConstraintLayout>(R.id.menuitem_container).setOnClickListener { listener(item) }
        }
    }

    internal inner class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Divider rows show only their layout; the String element is not displayed.
         */
        fun bind(item: String, position: Int)
        {
        }
    }
}
