/*
 * Describes one tappable bullet row for a FastAdapter list. Each item carries a drawable resource
 * (grey by default), a name and a click callback. Its ViewHolder draws that drawable into the
 * row's image view, reports clicks to the callback and puts the grey drawable back when the row is
 * unbound.
 */
package br.com.dortetia.countdown.models

import android.view.View
import android.widget.ImageView

import androidx.core.content.res.ResourcesCompat

import br.com.dortetia.countdown.R
import br.com.dortetia.countdown.app.App

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class BulletItem(
        var resource: Int = R.drawable.ic_bullet_grey,
        var name: String = "grey",
        val onListener:(position:Int)->Unit = {},
) : AbstractItem<BulletItem.ViewHolder>() {

    override fun getViewHolder(v: View) = ViewHolder(v)
    override val layoutRes: Int get() = R.layout.bullet_item
    override val type: Int get() = R.id.fastadapter_item

    inner class ViewHolder(private val view: View) : FastAdapter.ViewHolder<BulletItem>(view) {
        override fun bindView(item: BulletItem, payloads: List<Any>) {
            val icon =  ResourcesCompat.getDrawable(App().resources,item.resource,null)
            view.findViewById<ImageView>(R.id.bulletrow_icon).setImageDrawable(icon)
            // The position is read when the click happens, not at bind time, so the callback
            // receives the row's current adapter position.
            view.findViewById<ImageView>(R.id.bulletrow_icon).setOnClickListener { onListener(absoluteAdapterPosition) }
        }
        override fun unbindView(item: BulletItem) {
            // Resets the row's icon to grey; the item keeps its own colour for a later rebind.
            view.findViewById<ImageView>(R.id.bulletrow_icon).setImageResource(R.drawable.ic_bullet_grey)
        }
    }
}
