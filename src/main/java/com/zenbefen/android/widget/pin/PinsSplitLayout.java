/*
 * Vertical list of PinMappingItem rows whose number is set by setPinsCount; each call discards all
 * rows and builds new ones with indexes 0 to count minus 1. The PinRequestedListener is passed to
 * existing rows and to every row built later. Saved state holds pinsCount and the rows' states in
 * a private array, but restoring does not rebuild rows, so setPinsCount must already have produced
 * the same rows for their states to apply.
 */
package com.zenbefen.android.widget.pin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbefen.android.AppResources;

import java.util.ArrayList;

public class PinsSplitLayout extends LinearLayout {

	/**
	 * Mirrors the child views; cleared and refilled by rebuildPins.
	 */
	private ArrayList<PinMappingItem> pinViews = new ArrayList<>();

	private int pinsCount;

	private PinRequestedListener pinRequestedListener;

	public PinsSplitLayout(Context context) {
		this(context, null, 0);
	}

	public PinsSplitLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PinsSplitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PinsSplitLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		this.setOrientation(VERTICAL);
	}

	/**
	 * Earlier rows and the values entered in them are discarded.
	 */
	public void setPinsCount(int count) {
		this.pinsCount = count;
		rebuildPins();
	}

	/**
	 * Kept in a field as well so rows made by a later rebuild get it.
	 */
	public void setOnPinRequestedListener(PinRequestedListener pinRequestedListener) {
		this.pinRequestedListener = pinRequestedListener;
		for (PinMappingItem item : pinViews) {
			item.setOnPinRequestedListener(pinRequestedListener);
		}
	}

	private void rebuildPins() {
		removeAllViews();
		pinViews.clear();

		int verticalMargin = getResources().getDimensionPixelSize(AppResources.DimenIds.activity_vertical_margin);
		// Half margins between rows add up to one full margin per gap. With a margin of 16 px the
		// first row gets 16 above, each gap gets 8 plus 8, and the last row 16 below; a single row
		// gets 16 on both sides.
		int outerMargin = verticalMargin / 2;

		for (int i = 0; i < pinsCount; i++) {
			PinMappingItem itemLayout = new PinMappingItem(getContext());
			// A distinct id per row lets saveHierarchyState store each row's state under its own
			// key; ids run from 1.
			itemLayout.setId(i + 1);
			itemLayout.setIndex(i);
			itemLayout.setOnPinRequestedListener(pinRequestedListener);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = (i == 0) ? verticalMargin : outerMargin;
			layoutParams.bottomMargin = (i == pinsCount - 1) ? verticalMargin : outerMargin;
			this.addView(itemLayout, layoutParams);
			pinViews.add(itemLayout);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		PinsSplitSavedState ss = new PinsSplitSavedState(superState);
		ss.pinsCount = pinsCount;
		ss.childStates = new SparseArray();
		for (int i = 0, count = getChildCount(); i < count; i++) {
			getChildAt(i).saveHierarchyState(ss.childStates);
		}
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		PinsSplitSavedState ss = (PinsSplitSavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		// Rows are not rebuilt here; states reach only rows that already exist with the same ids.
		pinsCount = ss.pinsCount;
		for (int i = 0, count = getChildCount(); i < count; i++) {
			getChildAt(i).restoreHierarchyState(ss.childStates);
		}
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Children's states travel inside PinsSplitSavedState rather than the shared container.
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	static class PinsSplitSavedState extends View.BaseSavedState {

		int pinsCount;
		SparseArray childStates;

		PinsSplitSavedState(Parcelable superState) {
			super(superState);
		}

		private PinsSplitSavedState(Parcel in, ClassLoader classLoader) {
			super(in);

			// Read order matches writeToParcel: pinsCount, then the child states.
			pinsCount = in.readInt();
			childStates = in.readSparseArray(classLoader);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeInt(pinsCount);
			dest.writeSparseArray(childStates);
		}

		public static final ClassLoaderCreator<PinsSplitSavedState> CREATOR
				= new ClassLoaderCreator<PinsSplitSavedState>() {
			@Override
			public PinsSplitSavedState createFromParcel(Parcel in, ClassLoader classLoader) {
				return new PinsSplitSavedState(in, classLoader);
			}

			@Override
			public PinsSplitSavedState createFromParcel(Parcel in) {
				// Falls back to this class's loader when none is given.
				return createFromParcel(in, PinsSplitLayout.class.getClassLoader());
			}

			@Override
			public PinsSplitSavedState[] newArray(int size) {
				return new PinsSplitSavedState[size];
			}
		};
	}

}
