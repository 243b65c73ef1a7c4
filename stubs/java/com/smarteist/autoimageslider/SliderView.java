// Stand-in for com.github.smarteist:autoimageslider's SliderView (library not served here): a FrameLayout
// holding a ViewPager that pages the SliderViewAdapter's slides, optionally looping without end, and
// turns the page every few seconds once startAutoCycle() is called. The animation setters only store.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    /** In looping mode the pager holds this many copies of the slides and starts in the middle. */
    private static final int LOOPS = 1000;

    private final ViewPager pager;
    private final Pages pages = new Pages();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pages.notifyDataSetChanged();
            if (looping() && pager.getCurrentItem() < realCount()) show(pager.getCurrentItem());
        }
    };
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            pager.setCurrentItem(next < pages.getCount() ? next : 0, true);
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    private SliderViewAdapter<?> adapter;
    private boolean infinite, cycling;
    private int scrollTimeInSec = 2;
    private IndicatorAnimationType indicatorAnimation = IndicatorAnimationType.SLIDE;
    private SliderAnimations transformAnimation = SliderAnimations.SIMPLETRANSFORMATION;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (this.adapter != null) this.adapter.unregisterObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerObserver(observer);
        pager.setAdapter(pages);
        show(0);
    }

    /** infiniteAdapter: the last slide is followed by the first again when swiping. */
    public void setSliderAdapter(SliderViewAdapter<?> adapter, boolean infiniteAdapter) {
        infinite = infiniteAdapter;
        setSliderAdapter(adapter);
    }

    public void setInfiniteAdapterEnabled(boolean enabled) {
        int position = realPosition();
        infinite = enabled;
        pages.notifyDataSetChanged();
        show(position);
    }

    public void setCurrentPagePosition(int position) {
        int current = pager.getCurrentItem();
        pager.setCurrentItem(looping() ? current - current % realCount() + position : position, true);
    }

    public void setOffscreenPageLimit(int limit) {
        pager.setOffscreenPageLimit(limit);
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void startAutoCycle() {
        cycling = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    public void setAutoCycle(boolean autoCycle) {
        if (autoCycle) {
            startAutoCycle();
        } else {
            cycling = false;
            handler.removeCallbacks(cycle);
        }
    }

    /**
     * This stub draws no page indicator, so neither this type nor the transform below changes
     * anything on screen; the library's SliderView shows a page indicator animated with this type
     * and applies the chosen page transformer to its pager.
     */
    public void setIndicatorAnimation(IndicatorAnimationType animation) {
        indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        transformAnimation = animation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) startAutoCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private int realCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private boolean looping() {
        return infinite && realCount() > 1;
    }

    private int realPosition() {
        int count = realCount();
        return count == 0 ? 0 : pager.getCurrentItem() % count;
    }

    private void show(int position) {
        pager.setCurrentItem(looping() ? realCount() * (LOOPS / 2) + position : position, false);
    }

    /** The ViewPager's view of the slider adapter: one freshly bound slide per page. */
    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return looping() ? realCount() * LOOPS : realCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View slide = adapter.createSlide(container, position % realCount());
            container.addView(slide);
            return slide;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE; // rebind every page when the slides change
        }
    }
}
