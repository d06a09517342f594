/*
 * Supplies the three main tabs (lines, favorites and news) to a view pager and keeps a reference
 * to each tab's live fragment. getItem only builds new fragments. instantiateItem records
 * whichever fragment the pager actually shows, which may be one the fragment manager already held,
 * and getRegisteredFragment returns that record.
 */
package com.synetix.onibus.campinas.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.fragments.FavoritesFragment;
import app.ui.fragments.LinesFragment;
import app.ui.fragments.NewsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private LinesFragment linesFragment;
    private FavoritesFragment favoritesFragment;
    private NewsFragment newsFragment;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Lines, favorites and news.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0) {
            return "LINHAS";
        } else if (position == 1) {
            return "FAVORITOS";
        } else if (position == 2) {
            return "NOTÍCIAS";
        } else {
            return "NADA";
        }
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
        // super returns the fragment the manager already holds for this position, or calls getItem
        // when there is none.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        if(position == 0) {
            linesFragment = (LinesFragment) fragment;
        } else if (position == 1) {
            favoritesFragment = (FavoritesFragment) fragment;
        } else {
            newsFragment = (NewsFragment) fragment;
        }

        return fragment;
    }

    /**
     * Reached only when the fragment manager has no fragment for the position; any position above
     * 1 builds the news tab.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if(position == 0) {
            fragment = new LinesFragment();
        } else if (position == 1) {
            fragment = new FavoritesFragment();
        } else {
            fragment = new NewsFragment();
        }
        return fragment;
    }

    /**
     * Returns null for a tab not yet instantiated; any position other than 0 or 1 maps to news.
     */
    public Fragment getRegisteredFragment(int position) {
        Fragment f;
        if(position == 0) {
            f = linesFragment;
        } else if (position == 1) {
            f = favoritesFragment;
        } else {
            f = newsFragment;
        }
        return f;
    }
}
