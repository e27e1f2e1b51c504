/*
 * Shows saved bookmarks in a list, or a native ad view when there are none, and passes a tapped
 * bookmark's site URL to a shared listener. The view model exposes LiveData that fillData observes
 * once the view exists. Each emission replaces the cached list that the click handler indexes
 * into.
 */
package com.belverio.downloader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.belverio.downloader.adapters.SimpleBookmarkAdapter
import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.databinding.FragmentBookmarkBinding
import com.belverio.downloader.helpers.AdHelper
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnHistoryBookmarkSelect
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.BookmarkViewModel

class BookmarkFragment : Fragment() {
    private lateinit var binding: FragmentBookmarkBinding
    private val adHelper: AdHelper by lazy { AdHelper.getInstance() }
    /**
     * The factory is built on first access from requireContext, so the view model is only usable
     * while the fragment is attached.
     */
    private val viewModel: BookmarkViewModel by viewModels {
        InjectorUtils.provideBookmarkViewModelFactory(requireContext())
    }

    /**
     * This list follows the last observed emission, so click positions map onto the same items the
     * adapter shows.
     */
    private var bookmarkList: List<Bookmark> = emptyList()

    companion object {
        // The listener lives in the companion, so one listener is shared by every instance. Clicks
        // do nothing until something outside assigns it.
        var onHistoryBookmarkSelect: OnHistoryBookmarkSelect?=null
    }

    private val onAdapterItemClick = object:OnAdapterItemClick{
        override fun onClick(position: Int) {
            onHistoryBookmarkSelect?.let {
                // siteUrl is asserted non-null, so tapping a bookmark without one throws here.
                it.onSelect(bookmarkList[position].siteUrl!!)
            }
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentBookmarkBinding.inflate(inflater,container,false)
        binding.apply {
            context?.let {
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding must already be set in onCreateView, because the observer touches it on every
        // emission.
        fillData()
    }

    private fun fillData() {
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed
        // instead of reaching a stale binding. Each non-empty emission builds a new adapter rather
        // than updating the old one.
        viewModel.bookMarkList.observe(viewLifecycleOwner, Observer { list->
            bookmarkList = list
            if (list.isEmpty()){
                binding.nativeAdBookmark.visibility = View.VISIBLE
                binding.recyclerBookmark.visibility = View.GONE
            }else{
                binding.apply {
                    nativeAdBookmark.visibility = View.GONE
                    recyclerBookmark.visibility = View.VISIBLE
                    val adapter = SimpleBookmarkAdapter(list,requireContext(),onAdapterItemClick)
                    recyclerBookmark.adapter = adapter
                }
            }
        })

    }
}
