/*
 * Builds the swipe panel: it inflates a layout holding a pager and a tab indicator, creates three
 * page views and lets the indicator drive the pager. The third page depends on the platform level.
 * Each page selection updates the current index, which getCurrentShowView and getUnVisibileView
 * read. When the page actually changes, it also logs an analytics event through MobclickAgent. The
 * getters expose the page views so other code can refresh their contents.
 */
package com.kk.handyswipe;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.kk.handyswipe.R;
import com.kk.handyswipe.interfaces.HandySwipeUpdateInterface;
import com.kk.handyswipe.view.FavorView;
import com.kk.handyswipe.view.HandySwipeViewPaper;
import com.kk.handyswipe.view.InteractView;
import com.kk.handyswipe.view.RecentView;
import com.kk.handyswipe.view.ToolBoxView;
import com.kk.handyswipe.view.ViewPagerIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HandySwipePanelController extends FrameLayout {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Must equal the length of mViewController; the adapter count, the visible tabs and
     * getUnVisibileView all assume exactly three pages.
     */
    private final int VIEW_TOTAL = 3;
    private HandySwipeViewPaper mViewPager;
    private View[] mViewController;
    private ToolBoxView mToolView;
    private FavorView mFavorView;
    private RecentView mRecentView;
    private InteractView mInteractView;
    private ViewPagerIndicator mIndicator;
    /**
     * Holds the last page reported to analytics, so selecting the page already shown is not
     * counted again.
     */
    private int mPrePageIndex;
    /**
     * Holds the page that getCurrentShowView and getUnVisibileView treat as visible. It changes
     * only through the indicator's selection callback.
     */
    private int mCurrentShowIndex = 0;
    /**
     * Prefix joined to a page's content description to form the analytics event value.
     */
    private final String OPEN_ ="open_";


    public HandySwipePanelController(Context context) {
        this(context,null);
    }

    public HandySwipePanelController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandySwipePanelController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initUI();
    }

    /**
     * Inflates panel_view into this FrameLayout itself. initUI runs right after and looks up the
     * pager and indicator that this layout adds.
     */
    private void init(Context context) {
        try {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.panel_view, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        mViewPager = (HandySwipeViewPaper) findViewById(R.id.viewpager);
        // The adapter indexes mViewController, which is assigned further down in this method.
        mViewPager.setAdapter(new MyPagerAdapter());
                
        final List<String> titles = new ArrayList<String>();
        titles.add(getContext().getString(R.string.tool_view_title));
        titles.add(getContext().getString(R.string.favor_view_title));
        mFavorView = new FavorView(getContext());
        mToolView = new ToolBoxView(getContext());
        
        // From API 21 the third page is InteractView, and below that it is RecentView. The other
        // field stays null, so getRecentView returns null on 21 and up and getInteractView returns
        // null below it. The titles are added in the same order as the array, so tab i names page
        // i.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            mInteractView = new InteractView(getContext());
            titles.add(getContext().getString(R.string.interact_view_title));
            mViewController = new View[] { mToolView, mFavorView, mInteractView };
        } else {
            mRecentView = new RecentView(getContext());
            titles.add(getContext().getString(R.string.recent_view_title));
            mViewController = new View[] { mToolView, mFavorView, mRecentView };
        }
        
        
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        mIndicator.setVisibleTabCount(VIEW_TOTAL);
        mIndicator.setTabItemTitles(titles);
        // The indicator starts on page 0, and mPrePageIndex is set to match so that staying on the
        // first page logs nothing.
        mIndicator.setViewPager(mViewPager, 0);
        mPrePageIndex = 0;
        mIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageOnchangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Moving from page 0 to page 2 logs "open_" plus the third view's content
                // description. Selecting page 2 again logs nothing. A view with no content
                // description is never logged.
                mCurrentShowIndex = position;
                if (mPrePageIndex != position) {
                
                    mPrePageIndex = position;
                    View view= mViewController[position];
                    if (view != null && view.getContentDescription() !=null) {
                        MobclickAgent.onEvent(getContext(), "toolbox_click_type",OPEN_ + view.getContentDescription());
                    }
                }
               
                
                
                
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
             
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {

                
            }
        });
    }
    public void checkIsNeedUpdate(HandySwipeUpdateInterface updateInterface){
        updateInterface.checkIsNeedUpdate();
    }
    
    /**
     * Returns the pages other than the current one, in index order. With page 1 shown it returns
     * the tool view and then the third page. It returns null while mViewController is unset.
     */
    public View[] getUnVisibileView(){
        View[] views = new View[VIEW_TOTAL - 1];
        int currentViewsIndex = 0;
        for (int i = 0; i < VIEW_TOTAL; i++) {
            if (i != mCurrentShowIndex) {
                if (mViewController == null) {
                    return null;
                }
                views[currentViewsIndex] = mViewController[i];
                currentViewsIndex++;
            }
        }
        return views;
    }

    public View getCurrentShowView(){
        return mViewController[mCurrentShowIndex];
    }
    public ToolBoxView getToolView() {
        return mToolView;
    }

    public RecentView getRecentView(){
        return mRecentView;
    }
    
    public FavorView getFavorView(){
        return mFavorView;
    }
    
    public InteractView getInteractView(){
        return mInteractView;
    }
    
    public void destroy() {

    }

    /**
     * Each page's key object is its prebuilt view, so isViewFromObject compares identity.
     * instantiateItem and destroyItem only attach and detach the same three views and never create
     * new ones.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return VIEW_TOTAL;
        }
   
        @Override
        public void destroyItem(View view, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) view);
            pViewPager.removeView(mViewController[position]);
        }
   
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
   
 
   
        @Override
        public Object instantiateItem(View view, int position) {
            ViewPager pViewPager = ((ViewPager) view);
            pViewPager.addView(mViewController[position]);
            return (mViewController[position]);
        }
    }


}
