/*
 * Gives each intro page its own fragment. newInstance stores the page index in the arguments
 * bundle, onCreate reads it back, and onCreateView inflates the layout for that index and tags the
 * view with it.
 */
package com.belverio.downloader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.belverio.downloader.R

class IntroFragment : Fragment() {
    private var page = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment built without newInstance has no arguments and defaults to page 0.
        page = arguments?.getInt("page") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Indexes outside 0..3 fall back to the first layout, so page 7 shows layout_intro_one
        // while the view tag still holds 7.
        val layout = when (page) {
            0 -> R.layout.layout_intro_one
            1 -> R.layout.layout_intro_two
            2 -> R.layout.layout_intro_three
            3 -> R.layout.layout_intro_four
            else -> R.layout.layout_intro_one
        }
        val view = inflater.inflate(layout, container, false)
        view.tag = page
        return view
    }

    companion object {
        fun newInstance(page: Int): IntroFragment {
            val fragment = IntroFragment()
            val bundle = Bundle()
            bundle.putInt("page", page)
            fragment.arguments = bundle
            return fragment
        }
    }
}
