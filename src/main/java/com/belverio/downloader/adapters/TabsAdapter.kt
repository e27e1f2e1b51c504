package com.belverio.downloader.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.R
import com.belverio.downloader.data.Tabs
import com.belverio.downloader.databinding.ItemAllTabsBinding
import com.belverio.downloader.helpers.SharedPrefHelper
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnTabSelectionListener
import com.belverio.downloader.viewmodels.ShowAllTabsViewModel

/**
 * The selected tab lives in shared preferences under "selected_tab_id", not in the adapter, so
 * every bind reads it back.
 */
class TabsAdapter(private val context: Context,
                  internal val tabsList: List<Tabs>, internal val viewModel: ShowAllTabsViewModel):
    RecyclerView.Adapter<TabsAdapter.ViewHolder>() {

    inner class ViewHolder(val itemAllTabsBinding: ItemAllTabsBinding) : RecyclerView.ViewHolder(itemAllTabsBinding.root) {

        init {
            itemAllTabsBinding.imgCloseTab.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    //if this is the only tab, just remove it
                    if (tabsList.size == 1)  {
                        viewModel.removeTab(itemAllTabsBinding.tabs)
                        return
                    }

                    // The neighbour is picked before removal, while adapterPosition still indexes
                    // the old list; e.g. closing index 2 of 3 selects index 1.
                    val tabToSelect =
                        //if the deleted tab was the last item in tabs list then the selected tab would simply
                        //be the previous item in the list but if it wasn't then the selected tab should be the next item in list
                        if (adapterPosition == tabsList.size - 1)
                            tabsList[adapterPosition - 1]
                        else tabsList[adapterPosition + 1]

                    viewModel.removeTab(itemAllTabsBinding.tabs)

                    // Tabs without an id throw here.
                    sharedPrefHelper.putInt("selected_tab_id", tabToSelect.id!!)

                    onTabSelectionListener?.onTabSelect(tabToSelect)
                }
            })

            /*
            * the above listener handles the close button of a tab
            * and this one handles the whole item which is a tab {it isn't same as close button of a tab}*/

            itemAllTabsBinding.relTabMain.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    sharedPrefHelper.putInt("selected_tab_id", itemAllTabsBinding.tabs?.id!!)

                    // onAdapterItemClick is lateinit, so it must be set before any tab is tapped.
                    onAdapterItemClick.onClick(adapterPosition)
                    onTabSelectionListener?.onTabSelect(itemAllTabsBinding.tabs)
                }
            })

        }

        fun bind(tabs: Tabs) {
            itemAllTabsBinding.tabs = tabs

            // Only the tab whose id equals the stored one is drawn as selected.
            itemAllTabsBinding.isSelected = sharedPrefHelper.getInt("selected_tab_id") == tabs.id

            // Applies the binding now so a recycled row never shows the previous tab's state.
            itemAllTabsBinding.executePendingBindings()
        }

    }

    private val sharedPrefHelper by lazy { SharedPrefHelper() }

    lateinit var onAdapterItemClick: OnAdapterItemClick

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemAllTabsBinding = DataBindingUtil.inflate<ItemAllTabsBinding>(
                LayoutInflater.from(context),
                R.layout.item_all_tabs,
                parent,
                false
        )
        return ViewHolder(itemAllTabsBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With a single tab it is forced to be the selected one, so its id is always stored.
        if (tabsList.size == 1) {
            sharedPrefHelper.putInt("selected_tab_id", tabsList[0].id!!)
        }
        holder.bind(tabsList[position])
    }

    override fun getItemCount(): Int {
        return tabsList.size
    }

    /**
     * The listener is shared by every TabsAdapter instance, and a null value silently skips
     * selection callbacks.
     */
    companion object {
        /*onTabSelect also gets fired when a tab is closed, with the tab that gets selected in its place.*/

        var onTabSelectionListener: OnTabSelectionListener? = null
    }
}
