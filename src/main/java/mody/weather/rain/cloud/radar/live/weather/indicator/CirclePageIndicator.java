package mody.weather.rain.cloud.radar.live.weather.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import mody.weather.rain.cloud.radar.live.adapter.LocationPagerAdapter;

/**
 * A row of dots under a ViewPager, one per page, the current one filled. It listens to the pager
 * itself and passes the pager's events on to the listener given with setOnPageChangeListener.
 * Over a looping LocationPagerAdapter it shows one dot per address, not the two end copies. Nothing
 * is drawn for fewer than two pages.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final float DEFAULT_RADIUS_DP = 3F;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private ViewPager.OnPageChangeListener listener;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener
            = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            observeAdapter(newAdapter);
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x66FFFFFF);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(0F);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        viewPager = pager;
        observeAdapter(pager == null ? null : pager.getAdapter());
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            pager.addOnAdapterChangeListener(adapterChangeListener);
        }
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /**
     * Color of the dots of the other pages.
     */
    protected void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    /**
     * Width of the ring drawn round the dots of the other pages; 0 draws none.
     */
    protected void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    private void observeAdapter(PagerAdapter adapter) {
        if (observedAdapter == adapter) {
            return;
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof LocationPagerAdapter) {
            return ((LocationPagerAdapter) adapter).getAddressCount();
        }
        return adapter.getCount();
    }

    private int getCurrentPage() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int item = viewPager.getCurrentItem();
        if (adapter instanceof LocationPagerAdapter) {
            return ((LocationPagerAdapter) adapter).getRealPosition(item);
        }
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float stroke = strokePaint.getStrokeWidth();
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * radius + stroke) + 1;
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius + stroke) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count < 2) {
            return;
        }
        int current = getCurrentPage();
        float spacing = 3 * radius;
        float rowWidth = (count - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2F;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2F;
        float stroke = strokePaint.getStrokeWidth();
        float pageRadius = stroke > 0 ? radius - stroke / 2F : radius;
        for (int i = 0; i < count; i++) {
            float centerX = left + i * spacing;
            if (i == current) {
                canvas.drawCircle(centerX, centerY, radius, fillPaint);
                continue;
            }
            if (Color.alpha(pagePaint.getColor()) > 0) {
                canvas.drawCircle(centerX, centerY, pageRadius, pagePaint);
            }
            if (stroke > 0) {
                canvas.drawCircle(centerX, centerY, pageRadius, strokePaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        invalidate();
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
