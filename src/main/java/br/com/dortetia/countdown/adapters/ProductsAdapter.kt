/*
 * Lists Play Billing SkuDetails products, one product_row per entry showing title, price and
 * description, and hands the tapped SkuDetails to listener. Only one view type exists, so
 * onBindViewHolder can cast every holder to ItemViewHolder.
 */
package br.com.dortetia.countdown.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.dortetia.countdown.R

import com.android.billingclient.api.SkuDetails

/**
 * list is read as given; the adapter has no methods that change it.
 */
class ProductsAdapter(
    val list: List<SkuDetails>,
    val listener: (product: SkuDetails) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.product_row, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).bind(list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The click listener is set on the row container at each bind, so a recycled row reports
         * the product currently bound to it.
         */
        fun bind(item: SkuDetails, position: Int)
        {
            itemView.findViewById<TextView>(R.id.productrow_name).text = item.title
            itemView.findViewById<TextView>(R.id.productrow_price).text = item.price
            itemView.findViewById<TextView>(R.id.productrow_description).text = item.description

            itemView.findViewById<LinearLayout>(R.id.productrow_container).setOnClickListener { listener(item) }
        }
    }
}
