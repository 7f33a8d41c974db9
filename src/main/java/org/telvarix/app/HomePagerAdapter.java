/*
 * Supplies the seven pages of a swipeable home screen: the pager reads getCount for the page
 * total, then calls getItem for each index to build that page's fragment. Four pages hand a fixed
 * web address to a fragment, and three get empty arguments.
 */
package org.telvarix.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.telvarix.app.fragment.AboutFragment;
import org.telvarix.app.fragment.AimFragment;
import org.telvarix.app.fragment.ContributeFragment;
import org.telvarix.app.fragment.MissionFragment;
import org.telvarix.app.fragment.VideosFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {

    /**
     * FragmentPagerAdapter keeps created fragments in the manager, so getItem runs only the first
     * time a position is needed.
     */
    public HomePagerAdapter(FragmentManager fm){super(fm);}

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // The default branch runs only for an index outside 0–6, such as 7, and falls back to the
        // first site's root address.
        switch (position){
            case 0:
                String videosUrl = "https://charity-site.example/videos";
                fragment = VideosFragment.Companion.newInstance(videosUrl, "");
                break;
            case 1:
                String galleriesUrl = "https://charity-site.example/gallery-1";
                fragment = VideosFragment.Companion.newInstance(galleriesUrl, "");
                break;
            case 2:
                String booksUrl = "https://www.dawateislami.net/bookslibrary/";
                fragment = VideosFragment.Companion.newInstance(booksUrl, "");
                break;
            // Cases 3 to 5 pass two empty strings, so these fragments receive no address.
            case 3:
                fragment = AboutFragment.Companion.newInstance("", "");
                break;
            case 4:
                fragment = AimFragment.Companion.newInstance("", "");
                break;
            case 5:
                fragment = MissionFragment.Companion.newInstance("", "");
                break;
            case 6:
                String contributeUrl = "https://www.instamojo.com/@sample_donations";
                fragment = ContributeFragment.Companion.newInstance(contributeUrl, "");
                break;
            default:
                String videoUrl = "https://charity-site.example/";
                fragment = VideosFragment.Companion.newInstance(videoUrl, "");
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; raising it without a new case sends the extra page to
        // the default branch.
        return 7;
    }
}
