/*
 * Shows a fixed list of history entries in a RecyclerView, binding each History object to an
 * inflated item_simple_history row. Row taps pass just the adapter position to the
 * OnAdapterItemClick given at construction, so the caller resolves which entry was chosen from its
 * own copy of the list.
 */
package com.belverio.downloader.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.R
import com.belverio.downloader.data.History
import com.belverio.downloader.databinding.ItemSimpleHistoryBinding
import com.belverio.downloader.interfaces.OnAdapterItemClick

class SimpleHistoryAdapter(private val historyList: List<History>,
                           private val context: Context, private val onAdapterItemClick: OnAdapterItemClick
) : RecyclerView.Adapter<SimpleHistoryAdapter.SimpleHistoryViewHolder>() {

    /**
     * The holder stores its binding plus the click callback that onCreateViewHolder passes in.
     */
    inner class SimpleHistoryViewHolder(private val itemSimpleHistoryBinding: ItemSimpleHistoryBinding,
                                        var onAdapterItemClick: OnAdapterItemClick
    ) : RecyclerView.ViewHolder(itemSimpleHistoryBinding.root), View.OnClickListener {

        init {
            // The listener is set once per holder rather than per bind, so rebinding a recycled
            // row adds no extra listeners.
            itemSimpleHistoryBinding.root.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition is taken when the tap happens and can be RecyclerView.NO_POSITION
            // (-1) during pending adapter updates.
            onAdapterItemClick.onClick(adapterPosition)
        }

        fun bind(history: History) {
            // The new History reaches the views on the next binding pass, since pending bindings
            // are not executed here.
            itemSimpleHistoryBinding.history = history
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleHistoryViewHolder {
        val itemSimpleHistoryBinding = DataBindingUtil.inflate<ItemSimpleHistoryBinding>(
            LayoutInflater.from(context),
            R.layout.item_simple_history,
            parent,
            false
        )

        return SimpleHistoryViewHolder(itemSimpleHistoryBinding, onAdapterItemClick)
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    override fun onBindViewHolder(holder: SimpleHistoryViewHolder, position: Int) {
        holder.bind(historyList[position])
    }
}
