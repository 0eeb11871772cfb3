/*
 * Supplies the four pages of a ViewPager2 hosted by a FragmentActivity: positions 0 to 2 map to
 * Fragment_one, Fragment_two and Fragment_three, and any other position maps to the settings
 * fragment. It also holds a FragmentObserver as an Observable, which updateFragments notifies and
 * createFragment clears each time it builds a page.
 */
package com.raldafen.mediaplayer.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.raldafen.mediaplayer.FragmentObserver

import java.util.Observable


class ViewPagerCustom(private val fragment: FragmentActivity) : FragmentStateAdapter(fragment) {
    private val mObservers: Observable = FragmentObserver()

    override fun createFragment(position: Int): Fragment {
        mObservers.deleteObservers()
        return if (position == 0)
            Fragment_one()
        else if (position == 1)
            Fragment_two()
        else if (position == 2)
            Fragment_three()
        else
            Frament_setting()

    }

    fun updateFragments() {
        mObservers.notifyObservers()
    }

    override fun getItemCount(): Int {
        // This count must match the branches in createFragment; with 4, position 3 falls to the
        // else branch and gets the settings fragment.
        return 4

    }


}
