/*
 * Shows Bet entries in a RecyclerView between a header row and a footer row, so adapter positions
 * run from 0 (header) to list.size + 1 (footer) and each item row is its list index plus one.
 * getItemViewType picks the row kind from the position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills only item rows. add and remove edit the backing list in
 * place, then report the shifted adapter position so RecyclerView animates the right row.
 */
package br.com.dortetia.countdown.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.dortetia.countdown.R
import br.com.dortetia.countdown.models.Bet

/**
 * bullets maps each string value of a Bet field to a drawable resource ID and must hold every
 * value that appears in any bound bet.
 */
class BetsAdapter(val list: MutableList<Bet>,
                  var bullets: MutableMap<String, Int> = mutableMapOf(),
                  var seq: String = "") : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_FOOTER = 2
    }

    /**
     * position is a list index; with three bets, removing list index 2 reports adapter row 3.
     */
    fun remove(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position + 1)
    }

    fun add(bet: Bet) {
        val size = list.size
        list.add(size, bet)
        // the header takes adapter position 0, so the new item sits one further on
        notifyItemInserted(size + 1)
    }

    /**
     * The footer inflates the same bet_header layout as the header and differs only by holder
     * class; any viewType other than the three constants throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder

        if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bet_header, parent, false)
            holder = HeaderViewHolder(view)
        }
        else if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bet_row, parent, false)
            holder = ItemViewHolder(view)
        }
        else if (viewType == TYPE_FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bet_header, parent, false)
            holder = FooterViewHolder(view)
        }
        else
        {
            throw RuntimeException("There is no type that matches the type $viewType make sure your using types correctly")
        }

        return holder
    }

    /**
     * Only item rows carry data, and position - 1 turns adapter row 1 into list index 0; header
     * and footer keep their inflated layout as is.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
        }
        else if (holder is ItemViewHolder) {
            holder.bind(list[position - 1], position - 1)
        }
        else if (holder is FooterViewHolder) {
        }
    }

    /**
     * Header is tested first, so with an empty list row 0 is the header and row 1 the footer,
     * giving a count of 2.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isPositionHeader(position) -> TYPE_HEADER
            isPositionFooter(position) -> TYPE_FOOTER
            else -> TYPE_ITEM
        }
    }

    private fun getBasicItemCount(): Int {
        return list.size
    }

    override fun getItemCount(): Int {
        return getBasicItemCount() + 1 /*header*/ + 1 /*footer*/
    }

    private fun isPositionFooter(position: Int): Boolean {
        return position == list.size + 1
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 0
    }

    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * position is the list index, so labels count from #1. Each !! lookup throws
         * NullPointerException when a Bet value is missing from bullets.
         */
        fun bind(item: Bet, position: Int) {
            itemView.findViewById<TextView>(R.id.betrow_position).text = "#${(position + 1)}"

            itemView.findViewById<ImageView>(R.id.bullet0).setImageResource(
                bullets.get(item.b0)!!
            )
            itemView.findViewById<ImageView>(R.id.bullet1).setImageResource(
                bullets.get(item.b1)!!
            )
            itemView.findViewById<ImageView>(R.id.bullet2).setImageResource(
                bullets.get(item.b2)!!
            )
            itemView.findViewById<ImageView>(R.id.bullet3).setImageResource(
                bullets.get(item.b3)!!
            )
            itemView.findViewById<ImageView>(R.id.tip0).setImageResource(
                bullets.get(item.t0)!!
            )
            itemView.findViewById<ImageView>(R.id.tip1).setImageResource(
                bullets.get(item.t1)!!
            )
            itemView.findViewById<ImageView>(R.id.tip2).setImageResource(
                bullets.get(item.t2)!!
            )
            itemView.findViewById<ImageView>(R.id.tip3).setImageResource(
                bullets.get(item.t3)!!
            )
        }

        /**
         * Indexes list directly with a list index, applying no header offset.
         */
        fun get(position: Int): Bet {
            return list[position]
        }
    }

    internal inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
    internal inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
