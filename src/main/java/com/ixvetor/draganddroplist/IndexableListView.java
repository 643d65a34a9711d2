/*
 * A ListView that draws its adapter's sections as a column of letters down the right edge and
 * jumps to a section when that column is touched. Sections come from the adapter, or from the
 * adapter inside a wrapping header and footer adapter, whenever it implements SectionIndexer with
 * a non-empty section array. With no sections, drawing and touch behave like a plain ListView. A
 * down on the bar sets mIndexing, and moves then keep calling jumpTo until up or cancel clears it;
 * mCurrentSection picks the large letter drawn while the bar is held.
 */
package com.ixvetor.draganddroplist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * ListView with an A-Z index bar drawn over its right edge. The letters are the
 * sections of the adapter's SectionIndexer; touching or dragging along the bar
 * jumps to getPositionForSection of the letter under the finger, which is shown
 * large in the middle of the list while the finger is down.
 */
public class IndexableListView extends ListView {
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Width of the letter column and its gap from the right, top and bottom edges, both in pixels
	 * converted from dp.
	 */
	private final float mBarWidth;
	private final float mBarMargin;
	/**
	 * True from an ACTION_DOWN on the bar until ACTION_UP or ACTION_CANCEL. While it is true, the
	 * list's own scrolling gets no moves.
	 */
	private boolean mIndexing = false;
	/**
	 * Index of the section last jumped to, or -1 when no preview is shown.
	 */
	private int mCurrentSection = -1;

	public IndexableListView(Context context) {
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBarWidth = dp(20);
		mBarMargin = dp(4);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				getResources().getDisplayMetrics()));
		mPreviewPaint.setColor(Color.WHITE);
		mPreviewPaint.setTextAlign(Paint.Align.CENTER);
		mPreviewPaint.setTextSize(dp(48));
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = getAdapter();
		// Adding header or footer views wraps the adapter, so the SectionIndexer is looked for on
		// the wrapped adapter.
		if (adapter instanceof WrapperListAdapter)
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getIndexSections() {
		SectionIndexer indexer = getIndexer();
		if (indexer == null)
			return null;
		Object[] sections = indexer.getSections();
		// An empty section array counts as no index, which hides the bar.
		return (sections == null || sections.length == 0) ? null : sections;
	}

	private float getBarLeft() {
		return getWidth() - mBarWidth - mBarMargin;
	}

	/** Section under a y coordinate of the bar, clamped to the first and last section. */
	private int getSectionAt(float y, int count) {
		float top = mBarMargin;
		float height = getHeight() - 2 * mBarMargin;
		// The bar height is split evenly between sections. For example, with height 400 and 26
		// sections, y-top = 200 gives 200*26/400 = 13; a touch above or below the bar is clamped
		// to 0 or 25.
		int section = (int) ((y - top) * count / height);
		return Math.max(0, Math.min(count - 1, section));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = getIndexSections();
		if (sections == null)
			return;
		float height = getHeight() - 2 * mBarMargin;
		float step = height / sections.length;
		float x = getBarLeft() + mBarWidth / 2;
		// Ascent is negative, so this shift moves the baseline so that the glyph is centred
		// vertically on the slot's midpoint.
		float shift = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
		for (int i = 0; i < sections.length; i++) {
			// Letter i sits in the middle of slot i, and every slot is step pixels tall.
			canvas.drawText(String.valueOf(sections[i]), x, mBarMargin + step * i + step / 2 + shift, mTextPaint);
		}
		if (mIndexing && mCurrentSection >= 0 && mCurrentSection < sections.length) {
			float pshift = -(mPreviewPaint.ascent() + mPreviewPaint.descent()) / 2;
			canvas.drawText(String.valueOf(sections[mCurrentSection]), getWidth() / 2f,
					getHeight() / 2f + pshift, mPreviewPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the down on the bar keeps row children from getting it, so the whole gesture
		// comes to onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getIndexSections() != null
				&& ev.getX() >= getBarLeft())
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getIndexSections();
		if (sections == null)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (ev.getX() < getBarLeft())
				return super.onTouchEvent(ev);
			mIndexing = true;
			jumpTo(getSectionAt(ev.getY(), sections.length));
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIndexing)
				return super.onTouchEvent(ev);
			jumpTo(getSectionAt(ev.getY(), sections.length));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIndexing)
				return super.onTouchEvent(ev);
			mIndexing = false;
			mCurrentSection = -1;
			invalidate();
			return true;
		default:
			// Other actions, such as a second pointer, are swallowed while indexing and passed to
			// the list otherwise.
			return mIndexing || super.onTouchEvent(ev);
		}
	}

	private void jumpTo(int section) {
		SectionIndexer indexer = getIndexer();
		if (indexer == null)
			return;
		mCurrentSection = section;
		// The indexer counts positions in the wrapped adapter, but the list's positions also
		// include header views, so the header count is added.
		setSelection(indexer.getPositionForSection(section) + getHeaderViewsCount());
		invalidate();
	}
}
