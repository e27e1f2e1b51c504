/*
 * Lists browsing history in a RecyclerView and shows a native ad view in its place when the list
 * is empty. The entries come from a HistoryViewModel built by an InjectorUtils factory. The
 * observer keeps the latest list in historyList so a tapped row's position maps back to its entry.
 * A tap hands that entry's siteUrl to the static onHistoryBookmarkSelect listener.
 */
package com.belverio.downloader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.belverio.downloader.adapters.SimpleHistoryAdapter
import com.belverio.downloader.data.History
import com.belverio.downloader.databinding.FragmentHistoryBinding
import com.belverio.downloader.helpers.AdHelper
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnHistoryBookmarkSelect
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.HistoryViewModel

/**
 * A simple [Fragment] subclass.
 */
class HistoryFragment : Fragment() {

    private lateinit var binding: FragmentHistoryBinding
    private var historyList: List<History> = listOf()
    private val adHelper: AdHelper by lazy { AdHelper.getInstance() }
    /**
     * The viewModels delegate scopes the model to this fragment and runs the factory lambda on
     * first access, when requireContext is available.
     */
    private val viewModel: HistoryViewModel by viewModels {
        InjectorUtils.provideHistoryViewModelFactory(requireContext())
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        binding = FragmentHistoryBinding.inflate(inflater, container, false)

        if (context != null)
            return binding.root


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillData()
    }

    /*
    * Observe the history list and fill it in recyclerview
    * */
    private fun fillData() {
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed, and each new
        // emission rebuilds the list.
        viewModel.historyList.observe(viewLifecycleOwner, Observer { newHistoryList ->
            historyList = newHistoryList
            // When the list is empty, the recycler is hidden and the ad view is shown; otherwise
            // the reverse.
            if (newHistoryList.isEmpty()) {
                binding.recyclerHistory.visibility = View.GONE
                binding.nativeAdHistory.visibility = View.VISIBLE
            } else {
                binding.recyclerHistory.visibility = View.VISIBLE
                binding.nativeAdHistory.visibility = View.GONE
                // A new adapter is built for each emitted list.
                val adapter = SimpleHistoryAdapter(newHistoryList, requireContext(), onAdapterItemClick)
                binding.recyclerHistory.adapter = adapter

            }
        })
    }

    companion object {

        /**
         * Static listener shared across instances; while it is null, taps do nothing.
         */
        var onHistoryBookmarkSelect: OnHistoryBookmarkSelect? = null
    }

    private val onAdapterItemClick = object : OnAdapterItemClick {
        override fun onClick(position: Int) {
            // Position indexes the list stored last, the same list the adapter was given, so rows
            // line up. For example, tapping the third row passes historyList[2].siteUrl.
            onHistoryBookmarkSelect?.onSelect(historyList[position].siteUrl!!)
        }

    }

}
