/*
 * Shows a swipeable series of five tutorial images in a ViewPager, and each page carries its own
 * row of dots marking its position. onCreate records whether the screen was opened with the
 * "tutorial" extra set. That flag decides both whether the "don't show" checkbox is visible and
 * whether onSkip may write to preferences. onSkip, called with a View like a click handler,
 * finishes the activity after optionally storing 0 under the "tutorial" key of the app's
 * preference file.
 */
package com.zalnodex.nextmagazine.hk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnodex.data.AppParams;

import hk.com.zalnodex.magazine.suddenplus.R;

public class Tutorial extends BaseActivity {

    private static final String classTag = Tutorial.class.getSimpleName();
    CheckBox noShow;
    boolean fromSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, so a plain launch counts as not coming from
        // settings.
        fromSettings = intent.getBooleanExtra("tutorial",false);
        setContentView(R.layout.activity_tutorial);
        noShow = (CheckBox) findViewById(R.id.tutorial_show);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TutorialPagerAdapter(this));

        // INVISIBLE rather than GONE keeps the checkbox's space in the layout, so the other views
        // do not shift when it is hidden.
        if (fromSettings) {
            noShow.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The write happens only on a normal launch with the box ticked, so opening from settings
     * never changes the stored value; finish() runs on every path.
     */
    public void onSkip(View v) {
        if (!fromSettings && noShow.isChecked()) {
            SharedPreferences preference = getSharedPreferences(AppParams.getPreference_app(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            // commit() writes synchronously before finish() runs, and the 0 replaces whatever int
            // was stored under this key.
            editor.putInt("tutorial", 0).commit();
        }
        finish();
    }

    /**
     * A non-static inner class, so it holds a reference to the enclosing Tutorial; both page count
     * and image order come from tutorialImg.
     */
    class TutorialPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mInflater;

        /**
         * Page order follows this array, so position 0 shows education1 and position 4 shows
         * education5; adding an entry adds both a page and an indicator dot.
         */
        int[] tutorialImg = new int[]{
                R.drawable.education1,
                R.drawable.education2,
                R.drawable.education3,
                R.drawable.education4,
                R.drawable.education5
        };

        public TutorialPagerAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(c);
        }


        @Override
        public int getCount() {
            return this.tutorialImg.length;
        }

        /**
         * Create the page for the given position.  The adapter is responsible
         * for adding the view to the container given here, although it only
         * must ensure this is done by the time it returns from
         * {@link #finishUpdate(android.view.ViewGroup)}.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page.  This does not
         * need to be a View, but can be some other container of the page.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so it is not attached yet; container.addView below
            // attaches it.
            LinearLayout newView = (LinearLayout) mInflater.inflate(R.layout.pager_tutorial, null);
            ImageView im = (ImageView)newView.findViewById(R.id.tutorial_img);
            im.setImageResource(tutorialImg[position]);


            // Each page builds its own indicator, because pages are created independently and each
            // needs the dot for its own position highlighted.
            LinearLayout indicator = (LinearLayout)newView.findViewById(R.id.tutorial_indicator);
            indicator.setGravity(Gravity.CENTER);
            // Clears anything the layout already placed in the indicator, so only the generated
            // dots remain.
            indicator.removeAllViews();
            for (int i=0; i<tutorialImg.length; i++) {
                ImageView imageView = new ImageView(mContext);
                // For position 2 of five, dots 0, 1, 3 and 4 get tutorial_dot_0 and dot 2 gets
                // tutorial_dot_1.
                imageView.setImageResource(i==position?R.drawable.tutorial_dot_1:R.drawable.tutorial_dot_0);
                imageView.setPadding(2, 0, 2, 0);
                indicator.addView(imageView);
            }


            container.addView(newView);
            // The page view itself serves as the key object, which is why isViewFromObject can
            // compare by identity.
            return newView;
        }

        /**
         * Remove a page for the given position.  The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from {@link #finishUpdate(android.view.ViewGroup)}.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned by
         *                  {@link #instantiateItem(android.view.View, int)}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because instantiateItem always returns the page View itself.
            container.removeView((View)object);
        }

        /**
         * Determines whether a page View is associated with a specific key object
         * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
         * required for a PagerAdapter to function properly.
         *
         * @param view   Page View to check for association with <code>object</code>
         * @param object Object to check for association with <code>view</code>
         * @return true if <code>view</code> is associated with the key object <code>object</code>
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
